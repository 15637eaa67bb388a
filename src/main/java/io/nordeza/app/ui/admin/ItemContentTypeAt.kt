/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package io.nordeza.app.ui.admin

private class ItemContentTypeAt(
    private val contentType: (AdminFeedItem) -> Any?,
    private val items: List<AdminFeedItem>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}

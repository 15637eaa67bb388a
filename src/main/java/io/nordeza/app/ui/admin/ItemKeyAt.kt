/*
 * Turns a per-item key function into a lookup by list index.
 */
package io.nordeza.app.ui.admin

private class ItemKeyAt(
    private val key: (AdminFeedItem) -> Any,
    private val items: List<AdminFeedItem>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

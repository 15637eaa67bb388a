/*
 * Maps a list index to the content type of the item at that position.
 */
package io.nordeza.app.ui.screens

private class ItemContentTypeAt(
    private val contentType: (PaiementItem) -> Any?,
    private val items: List<PaiementItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

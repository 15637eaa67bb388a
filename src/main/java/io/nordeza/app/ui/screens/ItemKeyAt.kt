/*
 * Maps a list index to the key of the item at that position; an out-of-range index throws.
 */
package io.nordeza.app.ui.screens

internal class ItemKeyAt(
    private val key: (PaiementItem) -> Any,
    private val items: List<PaiementItem>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}

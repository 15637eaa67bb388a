/*
 * Maps a list index to its item's key through the key function.
 */
package io.nordeza.app.ui.screens

private class SubBatchItemsKeyLookup(
    private val key: (BatchItem) -> Any,
    private val items: List<BatchItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

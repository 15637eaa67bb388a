/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package io.nordeza.app.ui.screens

private class SubBatchItemsContentTypeLookup(
    private val contentType: (BatchItem) -> Any?,
    private val items: List<BatchItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

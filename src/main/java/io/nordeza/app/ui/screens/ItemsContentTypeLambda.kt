/*
 * Adapts a per-item contentType function to a lookup by index into items.
 */
package io.nordeza.app.ui.screens

private class ItemsContentTypeLambda(
    private val contentType: (BatchSummary) -> Any?,
    private val items: List<BatchSummary>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

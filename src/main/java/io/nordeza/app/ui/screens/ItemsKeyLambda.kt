/*
 * Adapts a per-item key function to a lookup by index into items.
 */
package io.nordeza.app.ui.screens

private class ItemsKeyLambda(
    private val key: (BatchSummary) -> Any,
    private val items: List<BatchSummary>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

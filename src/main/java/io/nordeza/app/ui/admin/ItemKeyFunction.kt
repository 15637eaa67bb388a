/*
 * Adapts a per-item key lambda to index lookup; an out-of-range index throws.
 */
package io.nordeza.app.ui.admin

internal class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}

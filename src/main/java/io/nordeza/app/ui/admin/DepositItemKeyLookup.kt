/*
 * Turns a list index into the key computed for that item.
 */
package io.nordeza.app.ui.admin

internal class DepositItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}

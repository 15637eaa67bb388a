/*
 * Turns a per-withdrawal key function into a lookup by list index.
 */
package io.nordeza.app.ui.admin

private class ItemKeyLookup(
    private val key: (AdminWithdrawal) -> Any,
    private val items: List<AdminWithdrawal>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

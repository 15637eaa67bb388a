/*
 * Turns a per-withdrawal content-type function into a lookup by list index.
 */
package io.nordeza.app.ui.admin

private class ItemContentTypeLookup(
    private val contentType: (AdminWithdrawal) -> Any?,
    private val items: List<AdminWithdrawal>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

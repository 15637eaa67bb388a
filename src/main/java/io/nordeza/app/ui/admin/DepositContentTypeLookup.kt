/*
 * Turns a list index into the content type computed for that item.
 */
package io.nordeza.app.ui.admin

internal class DepositContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}

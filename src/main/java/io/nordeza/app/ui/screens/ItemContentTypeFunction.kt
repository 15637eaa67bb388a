/*
 * Adapts an item-based content-type function into an index-based lookup over items.
 */
package io.nordeza.app.ui.screens

class ItemContentTypeFunction(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

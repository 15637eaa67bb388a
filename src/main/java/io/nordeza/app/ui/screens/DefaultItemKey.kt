/*
 * Maps every item to a null key, ignoring the item.
 */
package io.nordeza.app.ui.screens

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

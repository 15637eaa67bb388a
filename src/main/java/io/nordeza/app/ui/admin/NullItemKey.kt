/*
 * A function object that ignores its argument and always returns null.
 */
package io.nordeza.app.ui.admin

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

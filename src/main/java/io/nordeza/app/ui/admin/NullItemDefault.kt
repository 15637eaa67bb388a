/*
 * A single shared function that returns null for any argument.
 */
package io.nordeza.app.ui.admin

internal object NullItemDefault : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}

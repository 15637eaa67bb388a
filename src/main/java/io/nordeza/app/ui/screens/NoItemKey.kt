/*
 * A function object that ignores its argument and always returns null.
 */
package io.nordeza.app.ui.screens

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}

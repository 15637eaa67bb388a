/*
 * Maps a list index to its item's content type through the given function.
 */
package io.nordeza.app.ui.screens

internal class PlatformItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

/*
 * Maps a list index to the key computed from that item.
 */
package io.nordeza.app.ui.screens

internal class PlatformItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}

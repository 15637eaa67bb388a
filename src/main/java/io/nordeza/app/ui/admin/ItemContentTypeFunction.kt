/*
 * Turns a per-item content-type lambda into an index-based one by looking up items[index].
 */
package io.nordeza.app.ui.admin

internal class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}

package io.nordeza.app.ui.admin

/**
 * Maps an index to the content type of items[index]; an index outside items throws.
 */
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

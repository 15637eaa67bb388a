package io.nordeza.app.ui.admin

/**
 * Maps an index to the key of items[index]; an index outside items throws.
 */
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

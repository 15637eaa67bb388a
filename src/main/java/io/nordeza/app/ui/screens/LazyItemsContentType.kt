package io.nordeza.app.ui.screens

// Maps a list index to the content type of the item at that index
class LazyItemsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Reads from the list given at construction and throws if the index is out of range.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}

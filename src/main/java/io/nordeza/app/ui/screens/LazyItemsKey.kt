package io.nordeza.app.ui.screens

// Maps a list index to the key of the item at that index
class LazyItemsKey<T>(
    private val key: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Reads from the list given at construction and throws if the index is out of range.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}

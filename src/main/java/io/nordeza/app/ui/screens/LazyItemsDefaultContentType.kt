package io.nordeza.app.ui.screens

// Default content type: null for every item
object LazyItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null content type, so none differ by type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}

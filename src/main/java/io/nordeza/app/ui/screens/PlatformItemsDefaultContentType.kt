package io.nordeza.app.ui.screens

// Default content type for each platform filter item.
internal object PlatformItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share the same value.
     */
    override fun invoke(item: Any?): Any? = null
}

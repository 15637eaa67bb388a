package io.nordeza.app.ui.screens

// Default content type: every item maps to null.
private object ItemsContentTypeNullLambda : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item gets the same content type, null.
     */
    override fun invoke(item: Any?): Any? = null
}

package io.nordeza.app.ui.screens

/**
 * Maps a list index to the content type of the item there; an out-of-range index throws.
 */
internal class SmsItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

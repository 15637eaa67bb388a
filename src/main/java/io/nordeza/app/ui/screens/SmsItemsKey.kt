package io.nordeza.app.ui.screens

/**
 * Maps a list index to the key of the item there; an index outside items throws.
 */
internal class SmsItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}

package io.nordeza.app.ui.admin

/** Type de contenu par défaut : aucun. */
internal object DepositNullContentType : (Any) -> Any? {

    /**
     * Returning null gives every deposit the same default content type.
     */
    override fun invoke(item: Any): Any? = null
}

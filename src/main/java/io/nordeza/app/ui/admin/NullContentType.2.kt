package io.nordeza.app.ui.admin

// Default content type for list items: none.
private class NullContentType : (AdminWithdrawal) -> Nothing? {
    /**
     * Every row gets the same null type, so no row is told apart by type.
     */
    override fun invoke(item: AdminWithdrawal): Nothing? = null
}

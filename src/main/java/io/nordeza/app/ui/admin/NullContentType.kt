package io.nordeza.app.ui.admin

/**
 * Returns null for every item, so all items share one content type.
 */
private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

// Default content type for list items: none.
private class WithdrawalNullContentType : (AdminWithdrawal) -> Nothing? {
    /**
     * Every row gets the same null type, so no row is told apart by type.
     */
    override fun invoke(item: AdminWithdrawal): Nothing? = null
}

/*
 * Asks the host to open this withdrawal's admin history page.
 */
package io.nordeza.app.ui.admin

import java.net.URLEncoder

internal class AdminWithdrawalHistoryLink(
    private val onOpenWeb: (String) -> Unit,
    private val row: AdminWithdrawal) : () -> Unit {
    override fun invoke() {
        // The id is URL-encoded so that reserved characters stay inside the query value.
        onOpenWeb("/admin/connectpay/historique?withdrawal=${URLEncoder.encode(row.id, "UTF-8")}")
    }
}

/*
 * Renders a profile summary inside a Material 3 Card with 16 dp rounded corners and the theme's
 * surface colour, and hands all five constructor values to AdminMoreMenuProfileCardContent for the
 * card's body.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * All five values are passed through unchanged, and any null handling is left to
 * AdminMoreMenuProfileCardContent.
 */
internal class AdminMoreMenuProfileCard(
    private val organizationName: String?,
    private val username: String?,
    private val access: AdminAccess,
    private val internalCredit: Int?,
    private val balanceLabel: String,
) {
    /**
     * MaterialTheme is read during composition, so the card colour follows whichever colour scheme
     * is active at the call site.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card( // carte statique
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            AdminMoreMenuProfileCardContent(organizationName, username, access, internalCredit, balanceLabel)
        }
    }
}

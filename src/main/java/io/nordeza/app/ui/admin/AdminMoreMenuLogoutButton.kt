/*
 * Wraps one AdminInlineButton labelled "Se déconnecter", with primary set to false, whose click
 * runs the onLogout callback given at construction.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminMoreMenuLogoutButton(
    private val onLogout: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AdminInlineButton(onClick = onLogout, text = "Se déconnecter", primary = false)
    }
}

package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun AdminSettingsScreen(
    modifier: Modifier,
    darkMode: Boolean,
    compact: Boolean,
    onDarkModeChange: (Boolean) -> Unit,
    onCompactChange: (Boolean) -> Unit,
    onOpenMenu: () -> Unit,
) {
    Column(modifier) {
        AdminHeader("Affichage", "Mode sombre et densité d'affichage")
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { AdminSettingsCard(darkMode, onDarkModeChange, compact, onCompactChange)(this) }
            item { AdminSettingsBackButton(onOpenMenu)(this) }
        }
    }
}

package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AdminMoreMenu(
    modifier: Modifier,
    access: AdminAccess,
    organizationName: String,
    username: String,
    balance: Int?,
    balanceLabel: String,
    onOpenAdvanced: () -> Unit,
    onOpenSettings: () -> Unit,
    onLogout: () -> Unit,
) {
    LazyColumn(modifier, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { AdminMoreMenuProfileCard(organizationName, username, access, balance, balanceLabel)(this) }
        item { AdminMoreMenuSettingsEntry(onOpenSettings)(this) }
        item { AdminMoreMenuUpdateEntry(onOpenAdvanced)(this) }
        item { AdminMoreMenuLogoutButton(onLogout)(this) }
    }
}

@Composable
internal fun AdminMoreMenuProfileCardContent(organizationName: String?, username: String?, access: AdminAccess, internalCredit: Int?, balanceLabel: String) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(organizationName ?: "Organisation", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        if (!username.isNullOrBlank()) Text(username, color = MaterialTheme.colorScheme.onSurfaceVariant)
        internalCredit?.let { Text("$balanceLabel : ${formatXof(it)}", fontWeight = FontWeight.SemiBold) }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (access.allowManagement) StatusPill("Management", AdminTone.INFO)
            if (access.allow1Win) StatusPill("1WIN", AdminTone.INFO)
            if (access.canUseWithdrawals) StatusPill("Retraits", AdminTone.SUCCESS)
        }
    }
}

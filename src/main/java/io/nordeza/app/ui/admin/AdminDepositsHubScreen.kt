/*
 * Builds an admin deposits screen that switches between two workspaces. One remembered workspace
 * value drives the header subtitle, which toggle button shows as selected, the hint text and the
 * source key given to the deposit list. Tapping a button rewrites that value, and every one of
 * these parts recomposes to match. The value uses remember rather than rememberSaveable, so it
 * goes back to TO_VALIDATE after a configuration change or when the screen leaves composition.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AdminDepositsHubScreen(
    modifier: Modifier,
    compact: Boolean
) {
    // The screen starts on TO_VALIDATE, and remember keeps the choice only across recompositions.
    var workspace by remember { mutableStateOf(DepositWorkspace.TO_VALIDATE) }
    Column(modifier = modifier.fillMaxSize()) {
        AdminHeader(
            title = "Dépôts",
            subtitle = if (workspace == DepositWorkspace.TO_VALIDATE) "Paiements rapprochés et prêts à confirmer" else "Demandes présentes sur Management"
        )
        Surface(color = MaterialTheme.colorScheme.surface) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) on both buttons splits what is left of the row evenly after the 8 dp
                // gap. The boolean argument marks a button as selected, and at most one is true
                // because workspace holds a single value.
                AdminWorkspaceButton(
                    "À valider",
                    workspace == DepositWorkspace.TO_VALIDATE,
                    Modifier.weight(1f),
                    { workspace = DepositWorkspace.TO_VALIDATE }
                ) { Icon(Icons.Filled.CheckCircle, contentDescription = null) }
                AdminWorkspaceButton(
                    "Sur Management",
                    workspace == DepositWorkspace.MANAGEMENT,
                    Modifier.weight(1f),
                    { workspace = DepositWorkspace.MANAGEMENT }
                ) { Icon(Icons.Filled.Search, contentDescription = null) }
            }
        }
        // The hint follows the same two-way test as the subtitle, so it changes together with it.
        Text(
            text = if (workspace == DepositWorkspace.TO_VALIDATE) {
                "Le montant réellement reçu reste modifiable avant la dernière lecture Management."
            } else {
                "Recherchez par téléphone ou numéro de demande, puis confirmez ou rejetez."
            },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The list takes the rest of the column's height below the header, toggle row and hint.
        // Its source key follows the selected workspace: "reddy" for TO_VALIDATE and "management"
        // otherwise. compact is passed through unchanged.
        AdminDepositListScreen(
            Modifier.weight(1f),
            if (workspace == DepositWorkspace.TO_VALIDATE) "reddy" else "management",
            compact,
            false
        )
    }
}

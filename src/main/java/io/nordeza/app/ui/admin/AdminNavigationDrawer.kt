/*
 * Builds the admin side drawer as a scrollable sheet of entries, some placed under collapsible
 * headers, and shows or hides entries based on the flags of the AdminAccess passed in. An entry
 * does not navigate by itself: its click hands an AdminTab or AdminMorePage value to one of the
 * two callbacks, and the caller decides what to show. DrawerGroup keeps its own open or closed
 * state, and DrawerEntry draws plain items that are never marked selected.
 */
package io.nordeza.app.ui.admin

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The default is null, so code that reads this outside a provider gets no action and must handle
 * null; because the local is static, changing the provided value recomposes the whole providing
 * subtree.
 */
val LocalAdminOpenMenu: ProvidableCompositionLocal<(() -> Unit)?> = staticCompositionLocalOf { null }

@Composable
fun AdminNavigationDrawer(
    access: AdminAccess,
    onTab: (AdminTab) -> Unit,
    onPage: (AdminMorePage) -> Unit
) {
    // Caps the sheet at 340dp wide while filling the full height.
    ModalDrawerSheet(modifier = Modifier.widthIn(max = 340.dp).fillMaxHeight()) {
        // Scrolling is needed because expanded groups can make the list taller than the screen.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(12.dp)) {
            Text(
                "NORDEZA Admin",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(12.dp)
            )
            DrawerEntry("Accueil") { onTab(AdminTab.HOME) }
            // This group starts expanded, and its claims entry appears only with management
            // access.
            DrawerGroup("Recherche", "Retrouver un paiement, une preuve, une réclamation", expanded = true) {
                DrawerEntry("Recherche · paiements et références") { onTab(AdminTab.SEARCH) }
                if (access.allowManagement) DrawerEntry("Réclamations") { onPage(AdminMorePage.CLAIMS) }
            }
            // The group appears if either flag is set; with only allow1Win it holds just the
            // messages entry.
            if (access.allowManagement || access.allow1Win) {
                DrawerGroup("SMS et messages", "Messages reçus et suivi des dépôts") {
                    DrawerEntry("Messages · rechercher") { onTab(AdminTab.MESSAGES) }
                    if (access.allowManagement) DrawerEntry("Dépôts · suivi Management") { onTab(AdminTab.DEPOSITS) }
                }
            }
            // A second check inside the group decides on manual withdrawals, so without
            // canUseManagementWithdrawals the group keeps three entries.
            if (access.canUseWithdrawals) {
                DrawerGroup("Auto-retraits", "Paiements, téléphones, parcours et preuves", expanded = true) {
                    DrawerEntry("Retraits · téléphones et preuves") { onTab(AdminTab.WITHDRAWALS) }
                    if (access.canUseManagementWithdrawals) {
                        DrawerEntry("Retraits manuels") { onPage(AdminMorePage.MANUAL_WITHDRAWALS) }
                    }
                    DrawerEntry("Historique USSD") { onPage(AdminMorePage.USSD_HISTORY) }
                    DrawerEntry("Captures et preuves") { onPage(AdminMorePage.CAPTURES) }
                }
            }
            DrawerGroup("Plateformes", "Réglages, commissions et connexions") {
                DrawerEntry("Plateformes") { onPage(AdminMorePage.PLATFORMS) }
                DrawerEntry("Commissions") { onPage(AdminMorePage.COMMISSIONS) }
                DrawerEntry("Connexions") { onPage(AdminMorePage.CONNEXIONS) }
            }
            DrawerGroup("Robots", "Ce que le système traite tout seul") {
                DrawerEntry("Auto-approbation") { onPage(AdminMorePage.AUTO_APPROVE) }
            }
            DrawerGroup("Bilans", "Assistants et robot") {
                DrawerEntry("Bilan des assistants") { onPage(AdminMorePage.ASSISTANTS) }
                DrawerEntry("Bilan du robot") { onPage(AdminMorePage.ROBOT) }
            }
            // These entries sit outside any group, so no collapsed header can hide them; only the
            // access flags do.
            if (access.allowManagement) DrawerEntry("Rejets") { onPage(AdminMorePage.REJECTIONS) }
            if (access.allow1Win) DrawerEntry("Dépôts 1WIN · OnePay") { onPage(AdminMorePage.ONEPAY_DEPOSITS) }
            DrawerEntry("Relevé PDF") { onPage(AdminMorePage.STATEMENT) }
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            // Uses NavigationDrawerItem directly rather than DrawerEntry so that the item can
            // carry an icon.
            NavigationDrawerItem(
                label = { Text("Chercher une mise à jour") },
                selected = false,
                icon = { Icon(Icons.Default.SystemUpdate, null) },
                onClick = { onPage(AdminMorePage.UPDATE) }
            )
            DrawerEntry("Compte et déconnexion") { onPage(AdminMorePage.MENU) }
        }
    }
}

/**
 * Draws a divider, then a header row that toggles open on click, then the content under an
 * animation. Because the state is remembered per title, expanded is read only when that state is
 * created, and passing a new value for the same title has no effect.
 */
@Composable
private fun DrawerGroup(
    title: String,
    subtitle: String,
    expanded: Boolean = false,
    content: @Composable () -> Unit
) {
    // L'état ouvert repart de `expanded` quand le titre change.
    var open by remember(title) { mutableStateOf(expanded) }
    HorizontalDivider(Modifier.padding(vertical = 8.dp))
    Row(
        Modifier.fillMaxWidth().clickable { open = !open }.padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) takes the leftover width, which keeps the arrow icon at the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            Text(subtitle, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The content description follows the state, so accessibility services announce the action
        // a tap will perform.
        Icon(if (open) Icons.Default.ExpandLess else Icons.Default.ExpandMore, if (open) "Replier" else "Dérouler")
    }
    // When open turns false, the content leaves the composition once the exit animation ends.
    AnimatedVisibility(open) { Column { content() } }
}

@Composable
private fun DrawerEntry(title: String, onClick: () -> Unit) {
    // selected is always false, so no entry highlights the current screen.
    NavigationDrawerItem(label = { Text(title) }, selected = false, onClick = onClick)
}

/*
 * Draws the scope card of an admin statement screen: a read-only platform field with a dropdown,
 * and two buttons that choose a direction. The class keeps no state of its own. It reads and
 * writes the three MutableState holders it is given, so the caller owns the selected platform, the
 * menu's open flag and the direction string, and each change triggers recomposition. The platform
 * list is only passed on to AdminStatementDropdownContent, together with the same selection and
 * menu states.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A null selectedPlatform means no platform is chosen, and the field then shows the all-platforms
 * label. The buttons below only ever write "entrants" or "sortants" into direction.
 */
internal class AdminStatementScreenItem(
    private val selectedPlatform: MutableState<AdminPlatformInfo?>,
    private val menuOpen: MutableState<Boolean>,
    private val platforms: List<AdminPlatformInfo>,
    private val direction: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Card(
          shape = RoundedCornerShape(16.dp),
          colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
          Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
          ) {
            Text("1. Périmètre", fontWeight = FontWeight.Bold)
            Column {
              // Read-only field; tapping it opens the platform menu
              OutlinedTextField(
                value = selectedPlatform.value?.code ?: "Toutes les plateformes",
                onValueChange = {},
                readOnly = true,
                modifier =
                  Modifier.fillMaxWidth().clickable {
                    menuOpen.value = true
                  },
                label = { Text("Plateforme") },
                trailingIcon = { AdminStatementTrailingIcon(menuOpen) },
              )
              // Dismissing the menu only sets menuOpen back to false. selectedPlatform keeps
              // whatever value it had.
              DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                AdminStatementDropdownContent(platforms, selectedPlatform, menuOpen)
              }
            }
            // A button is selected only when direction equals its exact string. If direction holds
            // any other value, neither button shows as selected. Equal weights of 1f split the row
            // width evenly between the two buttons.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
              AdminWorkspaceButton(
                label = "Entrants",
                selected = direction.value == "entrants",
                modifier = Modifier.weight(1f),
                onClick = { direction.value = "entrants" },
              ) {
                Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
              }
              AdminWorkspaceButton(
                label = "Sortants",
                selected = direction.value == "sortants",
                modifier = Modifier.weight(1f),
                onClick = { direction.value = "sortants" },
              ) {
                Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
              }
            }
          }
        }
    }
}

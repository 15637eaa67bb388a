package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableState

/** Action d'ouverture / fermeture du panneau de détail d'un dépôt 1WIN. */
internal class AdminOnePayExpandAction(
    private val row: AdminFeedItem,
    private val expandedId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A second tap on the open row closes it; only one panel is open at a time.
        expandedId.value = if (expandedId.value == row.id) null else row.id
    }
}

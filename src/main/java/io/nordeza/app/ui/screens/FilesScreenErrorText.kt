/*
 * Shows the shared error message in the danger colour with 16dp padding. A null error renders as
 * empty text; the Text element stays in place.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.nordeza.app.ui.theme.danger

private class FilesScreenErrorText(
    private val error: MutableState<String?>
) {
    @Composable
    fun invoke() {
        Text(error.value ?: "", modifier = Modifier.padding(16.dp), color = danger)
    }
}

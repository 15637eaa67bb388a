/*
 * Shows the current error text from errorState as a padded 13 sp line inside a column.
 */
package io.nordeza.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.ErrorMessageContent(
    errorState: MutableState<String?>
) {
    // errorState.value must be non-null whenever this is composed, since the !! throws on null.
    Text(
        text = errorState.value!!,
        modifier = Modifier.padding(12.dp),
        color = Color(0xFF991B1B),
        fontSize = 13.sp
    )
}

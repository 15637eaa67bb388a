/*
 * Wraps a Material 3 FilterChip with a fixed size of at least 120 dp wide and 40 dp tall and a
 * plain text label; the deposit-filter and platform chips both draw through it.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun PlatformChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    FilterChip(
        selected = selected,
        onClick = { onClick() },
        label = { Text(label) },
        modifier = Modifier.widthIn(min = 120.dp).height(40.dp),
    )
}

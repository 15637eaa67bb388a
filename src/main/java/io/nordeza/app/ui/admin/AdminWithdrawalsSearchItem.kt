/*
 * Provides the withdrawals search field with a two-step query. Typing changes only queryState, and
 * the "Appliquer" button copies the trimmed text into appliedQueryState. Whatever reads
 * appliedQueryState sees a new query only after that press.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AdminWithdrawalsSearchItem(
    private val queryState: MutableState<String>,
    private val appliedQueryState: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        OutlinedTextField(
            value = queryState.value,
            onValueChange = { queryState.value = adminNormalizeSearchInput(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Rechercher") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                TextButton(onClick = { appliedQueryState.value = queryState.value.trim() }) { Text("Appliquer") }
            },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
    }
}

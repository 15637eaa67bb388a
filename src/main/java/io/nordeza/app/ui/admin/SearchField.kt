package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.nordeza.app.R

/**
 * Both states belong to the caller. Each edit passes through adminNormalizeSearchInput before
 * reaching query, so query may differ from the raw input. appliedQuery is written only by the
 * trailing button.
 */
@Composable
internal fun SearchField(
    query: MutableState<String>,
    appliedQuery: MutableState<String>,
) {
    // The typed query only takes effect once applied with the trailing button.
    OutlinedTextField(
        modifier = Modifier.fillMaxWidth(),
        value = query.value,
        onValueChange = { input -> query.value = adminNormalizeSearchInput(input) },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
            )
        },
        label = { Text(stringResource(R.string.admin_deposit_search_label)) },
        singleLine = true,
        trailingIcon = {
            SearchTextButton(query, appliedQuery)
        },
    )
}

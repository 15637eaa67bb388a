/*
 * Acts as the trailing button of the resource-labelled SearchField. A click overwrites
 * appliedQuery with query's trimmed text and leaves query as typed, so a whitespace-only query
 * applies as an empty string.
 */
package io.nordeza.app.ui.admin

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import io.nordeza.app.R

/** Applies the typed query, trimmed, as the active search. */
@Composable
internal fun SearchTextButton(
    query: MutableState<String>,
    appliedQuery: MutableState<String>,
) {
    TextButton(
        onClick = { appliedQuery.value = query.value.trim() },
    ) {
        Text(stringResource(R.string.admin_deposit_search_apply))
    }
}

/*
 * Offers two search text fields, each keeping a typed query apart from an applied query. Every
 * keystroke passes through adminNormalizeSearchInput before it is stored in query, while the
 * applied query changes only when the trailing button copies the trimmed query into it. The
 * top-level version takes its label and button text from string resources and delegates the button
 * to SearchTextButton. The LazyItemScope version can be called only inside a lazy list item; it
 * hardcodes French texts, puts a hint in the leading slot and rounds its corners to 14 dp.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.nordeza.app.R

/**
 * The field displays query itself, so any change adminNormalizeSearchInput makes to the typed text
 * appears in the field at once.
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

/**
 * Champ de recherche : la saisie est normalisée à chaque frappe, la requête n'est appliquée
 * (après trim) qu'au clic sur le bouton de fin de champ.
 */
@Composable
internal fun LazyItemScope.SearchField(
    query: MutableState<String>,
    onSearchAppliedQuery: MutableState<String>,
) {
    // Trimming happens only on apply: query may keep surrounding spaces, but the value written to
    // onSearchAppliedQuery has none, and a whitespace-only query applies as empty.
    OutlinedTextField(
        value = query.value,
        onValueChange = { query.value = adminNormalizeSearchInput(it) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text("Référence ou client") },
        leadingIcon = { Text("contains — sans @ au début · ≥ 2 car.") },
        trailingIcon = {
            TextButton(onClick = { onSearchAppliedQuery.value = query.value.trim() }) { Text("Appliquer") }
        },
        shape = RoundedCornerShape(14.dp),
    )
}

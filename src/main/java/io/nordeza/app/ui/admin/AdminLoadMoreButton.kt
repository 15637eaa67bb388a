/*
 * Provides the "load more" button for admin lists in two forms. The LazyItemScope overload fetches
 * the next page itself from the repository, using the shared cursor and filter states, and merges
 * that page into the rows. The plain overload only shows the label and spinner and leaves the
 * loading to its onClick.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.nordeza.app.data.AdminRepository

import kotlinx.coroutines.launch

/**
 * A click while nextCursor is null does nothing. The filters are copied before launching so the
 * result can be checked against the current ones. Merging keeps the first item per id, so rows
 * already shown win over duplicates. total keeps its value when the response has none, and a blank
 * or "null" cursor becomes null, which ends paging. loadingMore is cleared after a success, a
 * discarded stale page or a failure alike.
 */
@Composable
internal fun LazyItemScope.AdminLoadMoreButton(
  nextCursor: androidx.compose.runtime.MutableState<String?>,
  appliedQuery: androidx.compose.runtime.MutableState<String>,
  source: androidx.compose.runtime.MutableState<String>,
  direction: androidx.compose.runtime.MutableState<String>,
  loadingMore: androidx.compose.runtime.MutableState<Boolean>,
  scope: kotlinx.coroutines.CoroutineScope,
  repository: AdminRepository,
  kind: String,
  rows: androidx.compose.runtime.MutableState<List<AdminFeedItem>>,
  total: androidx.compose.runtime.MutableIntState,
  error: androidx.compose.runtime.MutableState<String?>,
) {
  // A loaded page is only merged if the filters did not change while it was loading.
  AdminInlineButton(if (loadingMore.value) "Chargement…" else "Afficher la suite", loading = loadingMore.value, modifier = Modifier.fillMaxWidth(), onClick = { nextCursor.value?.let { cursor -> val requestedQuery = appliedQuery.value; val requestedSource = source.value; val requestedDirection = direction.value; loadingMore.value = true; scope.launch { repository.tools(kind, requestedQuery, cursor, source = requestedSource, direction = requestedDirection).fold(onSuccess = { data -> if (appliedQuery.value == requestedQuery && source.value == requestedSource && direction.value == requestedDirection) { rows.value = (rows.value + data.json.toAdminFeedItems()).distinctBy { item -> item.id }; total.intValue = data.json.optInt("total", total.intValue); data.json.optString("nextCursor").takeIf { value -> value.isNotBlank() && value != "null" }.also { nextCursor.value = it } } }, onFailure = { ex -> error.value = ex.message }); loadingMore.value = false } } })
}

/** Withdrawals list form: the caller loads the next page. */
@Composable
internal fun AdminLoadMoreButton(loadingMore: Boolean, onClick: () -> Unit) =
  AdminInlineButton(if (loadingMore) "Chargement…" else "Afficher la suite", loading = loadingMore, modifier = Modifier.fillMaxWidth(), onClick = onClick)

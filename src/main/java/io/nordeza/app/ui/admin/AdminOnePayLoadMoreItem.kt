/*
 * Renders the button that loads the next, older page of 1WIN deposits. The class keeps no state of
 * its own: every field is a state holder shared with the list screen, and on click all of them are
 * passed to loadPage together with the current cursor. loadingMore drives both the button label
 * and its loading indicator.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.CoroutineScope

/** Bouton « Afficher les transactions plus anciennes » qui charge la page suivante. */
internal class AdminOnePayLoadMoreItem(
    private val scope: CoroutineScope,
    private val repository: AdminRepository,
    private val loadingMore: MutableState<Boolean>,
    private val nextCursor: MutableState<String?>,
    private val appliedQuery: MutableState<String>,
    private val status: MutableState<OnePayDepositStatus>,
    private val platform: MutableState<String>,
    private val rows: MutableState<List<AdminFeedItem>>,
    private val total: MutableIntState,
    private val platforms: MutableState<List<String>>,
    private val statusCounts: MutableState<Map<String, Int>>,
    private val fromCache: MutableState<Boolean>,
    private val serverReachable: MutableState<Boolean>,
    private val savedAt: MutableState<Long>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // loadingMore is set to true before loadPage is called, and this class never sets it back;
        // it is handed to loadPage along with the others. The cursor is read once at click time,
        // and a null nextCursor is passed as an empty beforeCursor.
        AdminInlineButton(
            text = if (loadingMore.value) "Chargement…" else "Afficher les transactions plus anciennes",
            loading = loadingMore.value,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                loadingMore.value = true
                val cursor = nextCursor.value
                loadPage(
                    scope, repository, appliedQuery, status, platform, rows, total,
                    nextCursor, platforms, statusCounts, fromCache, serverReachable,
                    savedAt, error, loading, loadingMore, beforeCursor = cursor ?: "",
                )
            },
        )
    }
}

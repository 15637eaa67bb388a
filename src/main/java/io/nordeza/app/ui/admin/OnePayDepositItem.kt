package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.CoroutineScope

internal class OnePayDepositItem(
    private val items: List<AdminFeedItem>,
    private val compact: Boolean,
    private val scope: CoroutineScope,
    private val repository: AdminRepository,
    private val expandedId: MutableState<String?>,
    private val busyId: MutableState<String?>,
    private val fromCache: MutableState<Boolean>,
    private val notice: MutableState<Pair<String, AdminTone>?>,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, idx: Int) {
        // idx comes from the lazy list, so items must be the same list that sized it.
        val item = items[idx]
        // Stable callbacks via remember: the `onToggle` / `onRetry` lambdas
        // would otherwise be fresh instances every time `items {}` re-runs
        // this block on a parent recomposition.
        val onToggle = remember(item) { AdminOnePayExpandAction(item, expandedId) }
        // Also keyed on scope and repository because the retry action captures them, so a new one
        // rebuilds the callback.
        val onRetry = remember(item, scope, repository) { AdminOnePayRetryAction(item, scope, notice, busyId, repository, refresh) }
        // Expanded and busy each hold one id, so at most one card is expanded and one busy.
        OnePayDepositCard(
            item = item,
            compact = compact,
            expanded = expandedId.value == item.id,
            busy = busyId.value == item.id,
            fromCache = fromCache.value,
            onClick = onToggle,
            onRetry = onRetry,
        )
    }
}

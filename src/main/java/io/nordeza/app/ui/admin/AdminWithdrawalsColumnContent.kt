/*
 * Renders the admin withdrawals screen from state holders handed in by the caller: a fixed header,
 * then one scrolling list of summary, tabs, filters, actions, status cards and withdrawal cards.
 * Which items appear is decided on each recomposition from the current values, so the view,
 * platform list, cache flag, notice, loading and error states switch whole sections on or off.
 * Child items and per-row actions receive the same MutableState objects and write back into them,
 * which is how a chip, tab or selection change reaches the rest of the list. The load-more button
 * fetches the next page and merges it into rows.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Most parameters are MutableState holders shared with child items, so this class keeps no state
 * of its own; plain values such as busy, visible and selectedRows are fixed for the instance, so
 * changing them takes a new instance.
 */
class AdminWithdrawalsColumnContent(
    private val compact: Boolean, private val selectedRows: List<AdminWithdrawal>,
    private val family: MutableState<WithdrawalFamily>, private val families: List<WithdrawalFamily>,
    private val busy: Boolean, private val scope: CoroutineScope, private val repository: AdminRepository,
    private val selectableRows: List<AdminWithdrawal>, private val allSelected: Boolean,
    private val visible: List<AdminWithdrawal>, private val onOpenWeb: (String) -> Unit,
    private val total: MutableIntState, private val totalAmount: MutableIntState,
    private val refreshing: MutableState<Boolean>, private val platform: MutableState<String>,
    private val view: MutableState<WithdrawalView>, private val filter: MutableState<WithdrawalFilter>,
    private val availablePlatforms: MutableState<List<String>>, private val rows: MutableState<List<AdminWithdrawal>>,
    private val selectionMode: MutableState<Boolean>, private val selectedIds: MutableState<Set<String>>,
    private val decision: MutableState<WithdrawalDecision?>, private val localBusy: MutableState<Boolean>,
    private val notice: MutableState<Pair<String, AdminTone>?>, private val refresh: MutableIntState,
    private val fromCache: MutableState<Boolean>, private val savedAt: MutableState<Long?>,
    private val serverReachable: MutableState<Boolean>, private val query: MutableState<String>,
    private val appliedQuery: MutableState<String>, private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>, private val expandedId: MutableState<String?>,
    private val nextCursor: MutableState<String?>, private val loadingMore: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AdminHeader("Retraits", "Paiements Management et 1WIN")
            val contentPadding = PaddingValues(
                start = if (compact) 12.dp else 16.dp,
                top = 12.dp,
                end = if (compact) 12.dp else 16.dp,
                // Marge basse plus grande tant que des lignes sont sélectionnées.
                bottom = if (selectedRows.isNotEmpty()) 150.dp else 24.dp,
            )
            // weight(1f) gives the list all height left under the header, so the list scrolls
            // while the header stays in place.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = contentPadding,
                verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 14.dp),
            ) {
                item {
                    AdminSummary(
                        total.intValue, totalAmount.intValue, refreshing.value,
                        family.value, platform.value, view.value, filter.value,
                    )
                }
                // With a single family there is nothing to switch between, so the tabs are left
                // out.
                if (families.size > 1) {
                    item { AdminFamilyTabs(families, family, platform, availablePlatforms, rows, filter, view, selectionMode, selectedIds) }
                }
                item { with(WithdrawalViewItem(view, rows, filter, selectionMode, selectedIds)) { Content() } }
                if (availablePlatforms.value.isNotEmpty()) {
                    item {
                        // "Toutes" comes first, then one chip per platform. Choosing a chip
                        // clears rows and selection so nothing from the previous platform stays
                        // shown or selected.
                        with(PlatformFilterItem(platform, rows, selectionMode, selectedIds, availablePlatforms)) { Content() }
                    }
                }
                // Bulk actions and the selection bar further down are offered only for pending
                // withdrawals, so other views omit both.
                if (view.value == WithdrawalView.PENDING) {
                    item { AdminWithdrawalsActionsItem(busy, scope, repository, family, decision, localBusy, notice, selectionMode, selectedIds, refresh)(this) }
                }
                if (fromCache.value) item { AdminWithdrawalsOfflineItem(savedAt, serverReachable)(this) }
                notice.value?.let { value ->
                    item { AdminWithdrawalsNoticeItem(value, notice)(this) }
                }
                item {
                    AdminWithdrawalsSearchItem(query, appliedQuery)(this)
                }
                item { with(WithdrawalFilterItem(filter)) { invoke() } }
                if (view.value == WithdrawalView.PENDING) {
                    item { AdminSelectionBar(selectableRows, selectedRows, allSelected, selectionMode, selectedIds) }
                }
                item { AdminResultsHeader(visible, view.value, total.intValue, refreshing.value) }
                // Loading and error cards are independent and can show together, while the empty
                // state needs neither plus an empty visible list; for example, loading true with
                // no rows shows only the loading card.
                if (loading.value) item { LoadingVisibleCard(13) }
                // Retry only increments the refresh counter, the same one passed to the actions
                // and retry handlers; the card itself does not clear error.
                error.value?.let { message -> item { ErrorCard(message) { refresh.intValue++ } } }
                if (!loading.value && error.value == null && visible.isEmpty()) item { with(AdminWithdrawalEmptyState(view)) { Content() } }
                // Keys must be unique in a LazyColumn, and keying by id keeps each card's state
                // tied to its withdrawal when rows are added or reordered.
                items(visible, key = { it.id }) { row ->
                    WithdrawalCard(
                        withdrawal = row, family = family.value, compact = compact, fromCache = fromCache.value,
                        selectionMode = selectionMode.value, selected = row.id in selectedIds.value, expanded = expandedId.value == row.id, busy = busy,
                        onToggleSelected = AdminWithdrawalSelectAction(row, selectedIds), onToggleExpanded = AdminWithdrawalExpandAction(row, expandedId),
                        onDecide = AdminWithdrawalDecisionAction(row, decision),
                        onApproveRetry = AdminWithdrawalRetryAction(busy, scope, localBusy, repository, row, notice, refresh),
                        onOpenWeb = AdminWithdrawalHistoryLink(onOpenWeb, row),
                    )
                }
                // The button stays only while a cursor is held; it disappears once a page returns
                // no usable cursor.
                if (nextCursor.value != null) {
                    // Queries with appliedQuery rather than query, plus the current platform,
                    // family, view status and filter stage. The merge keeps the first copy of each
                    // id: rows [a,b] plus page [b,c] give [a,b,c]. optString yields an empty
                    // string for a missing key, and a literal "null" is treated the same, so
                    // either sets nextCursor to null. On failure loadingMore is reset and the
                    // message goes to error, leaving rows untouched.
                    item { AdminLoadMoreButton(loadingMore = loadingMore.value) { loadingMore.value = true; scope.launch { repository.withdrawals(appliedQuery.value, platform.value, family.value.api, view.value.status, filter.value.stage, nextCursor.value.orEmpty()).onSuccess { page -> rows.value = (rows.value + page.json.toAdminWithdrawals()).distinctBy { it.id }; nextCursor.value = page.json.optString("nextCursor").takeIf { it.isNotBlank() && it != "null" }; loadingMore.value = false }.onFailure { loadingMore.value = false; error.value = it.message } } } }
                }
            }
        }
    }
}

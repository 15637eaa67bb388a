/*
 * Wraps the state of an admin tool feed screen in a function object that can serve as a lazy
 * list's content lambda. Each call forwards the same state holders, coroutine scope and repository
 * to buildFeedList, together with the list scope it receives.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import io.nordeza.app.data.AdminRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the MutableState objects themselves, not their values, so buildFeedList reads and writes
 * the same state as whoever built this object.
 */
private class AdminToolFeedListContent(
  private val kind: String,
  private val onBack: () -> Unit,
  private val initialQuery: String,
  private val query: MutableState<String>,
  private val appliedQuery: MutableState<String>,
  private val source: MutableState<String>,
  private val direction: MutableState<String>,
  private val rows: MutableState<List<AdminFeedItem>>,
  private val nextCursor: MutableState<String?>,
  private val error: MutableState<String?>,
  private val loadingMore: MutableState<Boolean>,
  private val total: MutableIntState,
  private val savedAt: MutableState<Long>,
  private val serverReachable: MutableState<Boolean>,
  private val pageIndex: MutableIntState,
  private val compact: Boolean,
  private val expanded: MutableState<Boolean>,
  private val dialogOpen: MutableState<Boolean>,
  private val sortOrder: MutableState<String>,
  private val scope: CoroutineScope,
  private val repository: AdminRepository,
) : (LazyListScope) -> Unit {
  /**
   * Runs each time the list invokes it, so the items are built from the state's values at that
   * moment, not at construction.
   */
  override fun invoke(listScope: LazyListScope) { buildFeedList(kind = kind, onBack = onBack, initialQuery = initialQuery, query = query, appliedQuery = appliedQuery, source = source, direction = direction, rows = rows, nextCursor = nextCursor, error = error, loadingMore = loadingMore, total = total, savedAt = savedAt, serverReachable = serverReachable, pageIndex = pageIndex, compact = compact, expanded = expanded, dialogOpen = dialogOpen, sortOrder = sortOrder, scope = scope, repository = repository, listScope = listScope) }
}

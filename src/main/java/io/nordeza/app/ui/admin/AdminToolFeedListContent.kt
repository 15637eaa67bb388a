package io.nordeza.app.ui.admin

import io.nordeza.app.data.AdminRepository

/**
 * Bundles the list state handles so they can be passed as a LazyListScope content lambda. Each
 * MutableState is held by reference, so buildFeedList reads and writes the same state the caller
 * observes.
 */
private class AdminToolFeedListContent(
  private val kind: String,
  private val onBack: () -> Unit,
  private val initialQuery: String,
  private val query: androidx.compose.runtime.MutableState<String>,
  private val appliedQuery: androidx.compose.runtime.MutableState<String>,
  private val source: androidx.compose.runtime.MutableState<String>,
  private val direction: androidx.compose.runtime.MutableState<String>,
  private val rows: androidx.compose.runtime.MutableState<List<AdminFeedItem>>,
  private val nextCursor: androidx.compose.runtime.MutableState<String?>,
  private val error: androidx.compose.runtime.MutableState<String?>,
  private val loadingMore: androidx.compose.runtime.MutableState<Boolean>,
  private val total: androidx.compose.runtime.MutableIntState,
  private val savedAt: androidx.compose.runtime.MutableState<Long>,
  private val serverReachable: androidx.compose.runtime.MutableState<Boolean>,
  private val pageIndex: androidx.compose.runtime.MutableIntState,
  private val compact: Boolean,
  private val expanded: androidx.compose.runtime.MutableState<Boolean>,
  private val dialogOpen: androidx.compose.runtime.MutableState<Boolean>,
  private val sortOrder: androidx.compose.runtime.MutableState<String>,
  private val scope: kotlinx.coroutines.CoroutineScope,
  private val repository: AdminRepository,
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
  /**
   * Called with whatever LazyListScope is supplied at build time. Every field is forwarded by
   * name, so adding a parameter means updating this call as well.
   */
  override fun invoke(listScope: androidx.compose.foundation.lazy.LazyListScope) { buildFeedList(kind = kind, onBack = onBack, initialQuery = initialQuery, query = query, appliedQuery = appliedQuery, source = source, direction = direction, rows = rows, nextCursor = nextCursor, error = error, loadingMore = loadingMore, total = total, savedAt = savedAt, serverReachable = serverReachable, pageIndex = pageIndex, compact = compact, expanded = expanded, dialogOpen = dialogOpen, sortOrder = sortOrder, scope = scope, repository = repository, listScope = listScope); return kotlin.Unit }
}

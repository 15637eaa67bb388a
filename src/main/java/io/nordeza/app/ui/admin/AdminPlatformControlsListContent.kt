/*
 * Packages the screen's callbacks, mode flags and shared mutable state holders into a function
 * object that fills a LazyListScope. It keeps no state of its own. Each MutableState is passed by
 * reference, so writes made through it while building or using the list are visible to the code
 * that created it.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class AdminPlatformControlsListContent(
    private val onBack: () -> Unit,
    private val autoMode: Boolean,
    private val connectMode: Boolean,
    private val noticeState: MutableState<Pair<String, AdminTone>?>,
    private val decisionState: MutableState<PlatformDecision?>,
    private val busyState: MutableState<Boolean>,
    private val refreshState: MutableIntState,
    private val loadingState: MutableState<Boolean>,
    private val onOpenWeb: (String) -> Unit,
    private val errorState: MutableState<String?>,
) : (LazyListScope) -> Unit {
    /**
     * Forwards every held value unchanged and adds the receiving scope as the last argument.
     */
    override fun invoke(scope: LazyListScope) {
        buildAdminPlatformControlsList(
            onBack = onBack,
            autoMode = autoMode,
            connectMode = connectMode,
            noticeState = noticeState,
            decisionState = decisionState,
            busyState = busyState,
            refreshState = refreshState,
            loadingState = loadingState,
            onOpenWeb = onOpenWeb,
            errorState = errorState,
            scope = scope,
        )
    }
}

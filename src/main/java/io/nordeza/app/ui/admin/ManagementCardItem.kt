package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp

/**
 * Card item for the overview, whose body is MetricsCardContent.
 */
internal class ManagementCardItem(
    private val overview: AdminOverview,
    private val onNavigate: (AdminTab) -> Unit,
    private val onOpenClaims: Function0<Unit>,
    private val onOpenMenu: Function0<Unit>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(item: LazyItemScope, composer: Composer, index: Int) {
        // Same skip rule as the other items: the card emitted last time stays when 0x10 is set,
        // 0x01 is clear and skipping is allowed.
        if (index and 0x11 == 0x10 && composer.skipping) {
            return composer.skipToGroupEnd()
        }
        if (isTraceInProgress()) {
            traceEventStart(1496899028, index, -1, "io.nordeza.app.ui.admin.AdminHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdminHomeScreen.kt:109)")
        }
        // rememberComposableLambda keeps one holder per key across recompositions and updates it
        // with the MetricsCardContent built on each call. The card therefore reads the current
        // overview and callbacks, and the key must stay constant for the holder to be found again.
        Card(
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            shape = RoundedCornerShape(16.dp),
            content = rememberComposableLambda(1618677154, true, MetricsCardContent(overview, onNavigate, onOpenClaims, onOpenMenu)) as @Composable ColumnScope.() -> Unit,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

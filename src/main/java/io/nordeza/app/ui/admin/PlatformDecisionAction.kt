/*
 * Records a requested platform change by storing the platform, action and value as a new
 * PlatformDecision in the shared state, replacing any earlier one.
 */
package io.nordeza.app.ui.admin

import androidx.compose.runtime.MutableState

internal class PlatformDecisionAction(
    private val platform: AdminPlatformControl,
    private val decisionState: MutableState<PlatformDecision?>,
) : (String, String) -> Unit {
    override fun invoke(action: String, value: String) {
        decisionState.value = PlatformDecision(platform, action, value)
    }
}

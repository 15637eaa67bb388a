/*
 * Bundles one action and its value for one platform control.
 */
package io.nordeza.app.ui.admin

internal data class PlatformDecision(
    val platform: AdminPlatformControl,
    val action: String,
    val value: String
)

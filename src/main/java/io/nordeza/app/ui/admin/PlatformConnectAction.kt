/*
 * Opens the platform's connect page by passing onOpenWeb a relative admin path built from the
 * platform id.
 */
package io.nordeza.app.ui.admin

internal class PlatformConnectAction(
    private val onOpenWeb: (String) -> Unit,
    private val platform: AdminPlatformControl,
) : () -> Unit {
    override fun invoke() {
        onOpenWeb("/admin/platforms/${platform.id}/connect")
    }
}

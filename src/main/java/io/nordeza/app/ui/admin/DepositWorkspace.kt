/*
 * Names the two deposit workspaces, each with its French display label.
 */
package io.nordeza.app.ui.admin

internal enum class DepositWorkspace(val label: String) {
    TO_VALIDATE("À valider"),
    MANAGEMENT("Sur Management")
}

package io.nordeza.app.ui.admin

/** Plateforme et sa configuration dépôt/retrait. */
data class AdminPlatformControl(
    val id: String,
    val code: String,
    val name: String,
    val provider: String,
    val active: Boolean,
    val connected: Boolean,
    val depositAutoApprove: Boolean,
    val withdrawalMode: String,
    val withdrawInstant: Boolean,
    val connectPayEnabled: Boolean,
    val orderRule: String,
    val lastTestedAt: String?,
)

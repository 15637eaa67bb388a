package io.nordeza.app.ui.admin

/** Vue d'ensemble de l'espace admin. */
data class AdminOverview(
    val username: String,
    val organizationName: String,
    val balance: Int,
    val balanceLabel: String,
    val validations: Int,
    val managementDeposits: Int,
    val withdrawals: Int,
    val sessionsToReconnect: Int,
    val activePlatforms: Int,
    val healthyPlatforms: Int,
    val access: AdminAccess,
    val platforms: List<AdminPlatformInfo>,
    val activities: List<AdminActivity>,
)

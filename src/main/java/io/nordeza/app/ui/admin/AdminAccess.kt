/*
 * Holds permission flags for the admin screens; every flag defaults to false, so an instance built
 * without arguments grants nothing.
 */
package io.nordeza.app.ui.admin

data class AdminAccess(
  val isSuperAdmin: Boolean = false,
  val isMainOrganization: Boolean = false,
  val allowManagement: Boolean = false,
  val allow1Win: Boolean = false,
  val withdrawAccessGranted: Boolean = false,
  val canUseManagementWithdrawals: Boolean = false,
  val canUse1WinWithdrawals: Boolean = false,
  val canUseWithdrawals: Boolean = false,
  val canSeeSystemHealth: Boolean = false
)

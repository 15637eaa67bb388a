/*
 * Holds one platform's identity, code and active and healthy flags.
 */
package io.nordeza.app.ui.admin

data class AdminPlatformInfo(val id: String, val code: String, val active: Boolean, val healthy: Boolean)

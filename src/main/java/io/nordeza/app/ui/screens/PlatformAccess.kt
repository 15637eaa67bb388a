/*
 * Immutable record tying an access id to a platform, with its online flag.
 */
package io.nordeza.app.ui.screens

data class PlatformAccess(
    val accessId: String,
    val platformId: String,
    val code: String,
    val name: String,
    val isOnline: Boolean,
)

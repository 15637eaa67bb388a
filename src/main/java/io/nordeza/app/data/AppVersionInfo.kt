/*
 * Describes one release: version, expected SHA-256, size, download path and notes.
 */
package io.nordeza.app.data

data class AppVersionInfo(
    val versionName: String,
    val versionCode: Long,
    val sha256: String,
    val sizeBytes: Long,
    val downloadPath: String,
    val releaseNotes: String,
)

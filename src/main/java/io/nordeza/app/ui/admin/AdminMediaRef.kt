/*
 * Immutable value pairing a label with a path and MIME type string.
 */
package io.nordeza.app.ui.admin

data class AdminMediaRef(
    val label: String,
    val path: String,
    val mimeType: String,
)

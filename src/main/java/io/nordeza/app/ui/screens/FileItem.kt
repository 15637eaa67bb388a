/*
 * Immutable file record where handledBy is the only nullable field, so it may be absent.
 */
package io.nordeza.app.ui.screens

data class FileItem(
    val id: String,
    val number: Int,
    val platformName: String,
    val itemCount: Int,
    val totalAmount: Long,
    val createdAt: String,
    val status: String,
    val handledBy: String?,
)

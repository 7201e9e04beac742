/*
 * Pending post: preview file, write time, posting flag, failure.
 */
package app.pritanix.feature.conversations

import app.pritanix.core.ui.UiText

data class InProgress(
    val previewPath: String?,
    val previewWrittenAt: Long,
    val posting: Boolean,
    val failure: UiText?,
)

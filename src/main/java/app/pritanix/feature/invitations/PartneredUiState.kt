/*
 * Immutable screen state that starts opening, with no failure and no conversation id.
 */
package app.pritanix.feature.invitations

internal data class PartneredUiState(
    val opening: Boolean = true,
    val failed: Boolean = false,
    val conversationId: String? = null,
)

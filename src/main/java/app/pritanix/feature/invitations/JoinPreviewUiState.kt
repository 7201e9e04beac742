/*
 * Describes the join-preview screen, which starts in loading, and works out from the stored
 * problem and the fetched preview which refusal, if any, blocks joining.
 */
package app.pritanix.feature.invitations

import app.pritanix.domain.group.GroupInvitationPreview

data class JoinPreviewUiState(
    val loading: Boolean = true,
    val preview: GroupInvitationPreview? = null,
    val avatarPath: String? = null,
    val problem: JoinProblem? = null,
    val joining: Boolean = false,
    val joinedConversationId: String? = null,
) {
    /** Problème qui empêche l'adhésion, hors absence de réseau ou erreur inconnue. */
    val blockedBy: JoinProblem? get() {
        // A stored problem other than OFFLINE or UNKNOWN wins; those two fall through to the
        // preview checks.
        problem?.takeIf { it != JoinProblem.OFFLINE && it != JoinProblem.UNKNOWN }?.let { return it }
        val p = preview ?: return null
        if (p.alreadyMember) return null
        return when {
            // Order sets priority: removed and full together give REMOVED.
            p.removed -> JoinProblem.REMOVED
            p.freeSizeFull -> JoinProblem.FREE_SIZE_FULL
            p.full -> JoinProblem.FULL
            else -> null
        }
    }
}

package app.pritanix.feature.conversations

import app.pritanix.core.ui.UiText
import app.pritanix.domain.comment.CommentSummary
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.ConversationType
import app.pritanix.domain.conversation.LatestNote
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.health.ServiceHealth
import app.pritanix.domain.home.HomeLayoutChoices
import app.pritanix.domain.note.LiveNote

/**
 * tiles and settlement are body properties, so equals, hashCode and copy ignore them. Each copy
 * recomputes them on first access.
 */
data class HomeUiState(
    val widgetOffer: Conversation? = null,
    val checking: Boolean = true,
    val conversations: List<Conversation> = emptyList(),
    val conversationsLoaded: Boolean = false,
    val health: ServiceHealth? = null,
    val healthError: DomainError? = null,
    val trackedResources: Int? = null,
    val storageError: DomainError? = null,
    val partnerUserId: String? = null,
    val hasPartnerProposal: Boolean = false,
    val hasFriendRequest: Boolean = false,
    val hasNoContacts: Boolean = false,
    val removingConversation: String? = null,
    val conversationError: UiText? = null,
    val localLatest: Map<String, LatestNote> = emptyMap(),
    val previews: Map<String, String> = emptyMap(),
    val pending: Map<String, PendingPicture> = emptyMap(),
    val drawing: Map<String, List<LiveNote>> = emptyMap(),
    val commentSummaries: Map<String, CommentSummary> = emptyMap(),
    val commentReadAt: Map<String, Long> = emptyMap(),
    val selfUserId: String? = null,
    val layout: HomeLayoutChoices = HomeLayoutChoices(),
    val layoutLoaded: Boolean = false,
    val streakRepair: StreakRepairPrompt? = null,
) {
    /** Feed tiles in display order, derived from this snapshot. */
    val tiles: List<HomeTile> by lazy {
        conversations.map { convo ->
            // Server or local latest note: the local one wins only when it
            // is strictly newer than the server's.
            val server = convo.latestNote
            val local = localLatest[convo.conversationId]
                ?.takeIf { server == null || it.updatedAt > server.updatedAt }
            val latest = local ?: server
            // A pending picture is dropped once a newer revision is known —
            // compared by timestamp, not path.
            val pending = pending[convo.conversationId]
                ?.takeIf { latest == null || it.updatedAt >= latest.updatedAt }
            HomeTile(
                conversation = convo,
                isPartner = partnerUserId != null &&
                    !convo.inaccessible &&
                    convo.type == ConversationType.DIRECT &&
                    convo.members.any { it.userId == partnerUserId },
                latest = latest,
                // A pending picture's path wins over the decoded preview.
                previewPath = when {
                    pending != null -> pending.path
                    latest != null -> previews[previewKey(latest)]
                    else -> null
                },
                pending = pending,
                drawingName = drawing[convo.conversationId].orEmpty()
                    .firstNotNullOfOrNull { stroke ->
                        convo.members.find { it.userId == stroke.startedByUserId }?.displayName
                    },
                // A comment cue: the latest comment is newer than the tile's
                // own revision and than our last read, and someone else
                // wrote it.
                commentHint = run {
                    // The comment summary is looked up by the pending picture's note id when there
                    // is one, so hints follow what the tile actually shows.
                    val tileNoteId = pending?.noteId ?: latest?.noteId
                    val summary = tileNoteId?.let { commentSummaries[it] }
                    val renderedAt = pending?.updatedAt ?: latest?.updatedAt
                    // Without a signed-in user id, no hint is computed.
                    if (summary == null || renderedAt == null || selfUserId == null) {
                        null
                    } else if (summary.latestAuthorUserId == selfUserId ||
                        summary.latestCreatedAt <= renderedAt ||
                        summary.latestCreatedAt <= (commentReadAt[tileNoteId] ?: 0L)
                    ) {
                        null
                    } else {
                        HomeCommentHint(
                            // The author is named only for groups.
                            authorName = run {
                                val name = convo.members
                                    .find { it.userId == summary.latestAuthorUserId }
                                    ?.displayName
                                if (convo.isGroup) name else null
                            },
                            preview = summary.latestPreview,
                        )
                    }
                },
            )
        }.sortedWith(
            compareByDescending<HomeTile> { it.isPartner }
                .thenByDescending { it.latest?.updatedAt ?: 0L }
                .thenBy { it.conversation.conversationId },
        )
    }

    /** The layout engine's settled output for this feed and the persisted
     *  choices, anchored on the partner tile if there is one. */
    val settlement: app.pritanix.domain.home.HomeSettlement by lazy {
        val ids = tiles.map { it.conversation.conversationId }
        val anchor = tiles.firstOrNull { it.isPartner }?.conversation?.conversationId
        // No tile is pinned here; only resized passes a pinned id.
        app.pritanix.domain.home.settleHome(ArrayList(ids), layout, anchor.orEmpty(), "")
    }

    /** Computes a resize's results (chosen layout and its settlement) with a
     *  fresh clock; nothing is persisted here. */
    fun resized(
        conversationId: String,
        size: app.pritanix.domain.home.TileSize,
        col: Int,
        row: Int,
        rowSpan: Int,
    ): Pair<HomeLayoutChoices, app.pritanix.domain.home.HomeSettlement> {
        // Read once so the new pin carries a single timestamp.
        val now = System.currentTimeMillis()
        val ids = tiles.map { it.conversation.conversationId }
        val anchor = tiles.firstOrNull { it.isPartner }?.conversation?.conversationId
        // An id already in pins gets its pin refreshed and its spot left alone. Otherwise a spot
        // is recorded and pins stay unchanged.
        val wasAuto = conversationId in layout.pins
        val chosen = layout.copy(
            sizes = layout.sizes.plus(conversationId to size),
            pins = if (wasAuto) {
                layout.pins.plus(
                    conversationId to
                        app.pritanix.domain.home.TilePin(rowSpan, col, row, now),
                )
            } else {
                layout.pins
            },
            spots = if (wasAuto) {
                layout.spots
            } else {
                layout.spots.plus(
                    conversationId to
                        app.pritanix.domain.home.TileSpot(rowSpan, col, row),
                )
            },
        )
        val settlement = app.pritanix.domain.home.settleHome(
            ArrayList(ids), chosen, anchor.orEmpty(), conversationId,
        )
        // Spots and autoSizes are replaced by the settlement's output, so the spot written above
        // survives only as settleHome keeps it.
        return chosen.copy(
            spots = settlement.spots,
            autoSizes = settlement.autoSizes,
        ) to settlement
    }
}

/** The key of [note]'s preview in [HomeUiState.previews]: one entry per revision. */
fun previewKey(note: LatestNote): String = note.noteId + ":" + note.revisionId

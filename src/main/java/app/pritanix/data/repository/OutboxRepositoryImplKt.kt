@file:JvmName("OutboxRepositoryImplKt")

package app.pritanix.data.repository

import app.pritanix.data.drawing.DraftEnvelopeDto
import app.pritanix.data.drawing.draftJson
import app.pritanix.data.drawing.toDomain
import app.pritanix.data.local.entity.PendingRevisionEntity
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.outbox.PendingFailure
import app.pritanix.domain.outbox.PendingRevision
import app.pritanix.domain.outbox.PendingState

/** The draft inside a pending entity's payload, or null when the payload fails to decode. */
private fun draftOf(payload: String): DrawingDraft? =
    runCatching { draftJson.decodeFromString(DraftEnvelopeDto.serializer(), payload).toDomain() }.getOrNull()

/** The pending strokes inside a payload; a payload that fails to decode yields an empty list. */
fun strokesFrom(payload: String): List<Stroke> = draftOf(payload)?.pending ?: emptyList()

/** The stickers placed onto this pending drawing; empty when the payload fails to decode. */
fun stickersFrom(payload: String): List<Sticker> = draftOf(payload)?.pendingStickers ?: emptyList()

/** The pending fills inside a payload; empty when the payload fails to decode. */
fun fillsFrom(payload: String): List<RegionFill> = draftOf(payload)?.pendingFills ?: emptyList()

/** The pending styles inside a payload; empty when the payload fails to decode. */
fun stylesFrom(payload: String): List<StyleEdit> = draftOf(payload)?.pendingStyles ?: emptyList()

/** The edit order inside a payload; empty when the payload fails to decode. */
fun orderFrom(payload: String): List<EditKind> = draftOf(payload)?.edits ?: emptyList()

/**
 * The helpers fail independently: a corrupt payload gives five empty lists and the revision is
 * still returned. An unknown state reads as QUEUED; an unknown failure name is lost.
 */
fun PendingRevisionEntity.toDomain(): PendingRevision =
    PendingRevision(
        pendingId,
        noteId,
        baseSequence,
        strokesFrom(payload),
        liveSessionId,
        runCatching { PendingState.valueOf(state) }.getOrDefault(PendingState.QUEUED),
        attempts,
        lastFailure?.let { runCatching { PendingFailure.valueOf(it) }.getOrNull() },
        createdAt,
        updatedAt,
        stickersFrom(payload),
        orderFrom(payload),
        roomId,
        fillsFrom(payload),
        stylesFrom(payload),
    )

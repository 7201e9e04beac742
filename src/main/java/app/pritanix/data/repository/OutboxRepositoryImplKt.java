package app.pritanix.data.repository;

import app.pritanix.data.drawing.DraftEnvelopeDto;
import app.pritanix.data.drawing.DrawingSerializationKt;
import app.pritanix.data.local.entity.PendingRevisionEntity;
import app.pritanix.domain.drawing.DrawingDraft;
import app.pritanix.domain.outbox.PendingFailure;
import app.pritanix.domain.outbox.PendingRevision;
import app.pritanix.domain.outbox.PendingState;

import java.util.List;

import kotlin.Result$Failure;
import kotlin.collections.EmptyList;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;

public abstract class OutboxRepositoryImplKt {

    /**
     * The pending fills inside a pending entity's payload. A payload that fails to decode
     * yields an empty list.
     */
    public static final List fillsFrom(String str) {
        List pendingFills;
        try {
            Json json = DrawingSerializationKt.draftJson;
            DrawingDraft domain = DrawingSerializationKt.toDomain((DraftEnvelopeDto) json.decodeFromString(str, (KSerializer) DraftEnvelopeDto.Companion.serializer()));
            pendingFills = domain != null ? domain.pendingFills : null;
        } catch (Throwable th) {
            pendingFills = null;
        }
        // EmptyList.INSTANCE is Kotlin's shared read-only empty list, so every failed decode
        // returns the same instance, not a fresh mutable list.
        return pendingFills != null ? pendingFills : EmptyList.INSTANCE;
    }

    /**
     * The edits inside a pending entity's payload. A payload that fails to decode yields an
     * empty list.
     */
    public static final List orderFrom(String str) {
        List edits;
        try {
            Json json = DrawingSerializationKt.draftJson;
            DrawingDraft domain = DrawingSerializationKt.toDomain((DraftEnvelopeDto) json.decodeFromString(str, (KSerializer) DraftEnvelopeDto.Companion.serializer()));
            // Edits are read through the getEdits accessor, whereas the other extractors read
            // fields directly.
            edits = domain != null ? domain.getEdits() : null;
        } catch (Throwable th) {
            edits = null;
        }
        return edits != null ? edits : EmptyList.INSTANCE;
    }

    /**
     * The stickers placed onto this pending drawing. A payload that fails to decode yields an
     * empty list.
     */
    public static final List stickersFrom(String str) {
        List pendingStickers;
        try {
            Json json = DrawingSerializationKt.draftJson;
            DrawingDraft domain = DrawingSerializationKt.toDomain((DraftEnvelopeDto) json.decodeFromString(str, (KSerializer) DraftEnvelopeDto.Companion.serializer()));
            pendingStickers = domain != null ? domain.pendingStickers : null;
        } catch (Throwable th) {
            pendingStickers = null;
        }
        return pendingStickers != null ? pendingStickers : EmptyList.INSTANCE;
    }

    /**
     * The strokes inside a pending entity's payload. A payload that fails to decode yields an
     * empty list.
     */
    public static final List strokesFrom(String str) {
        List pending;
        try {
            Json json = DrawingSerializationKt.draftJson;
            DrawingDraft domain = DrawingSerializationKt.toDomain((DraftEnvelopeDto) json.decodeFromString(str, (KSerializer) DraftEnvelopeDto.Companion.serializer()));
            pending = domain != null ? domain.pending : null;
        } catch (Throwable th) {
            pending = null;
        }
        return pending != null ? pending : EmptyList.INSTANCE;
    }

    /**
     * The pending styles inside a pending entity's payload. A payload that fails to decode
     * yields an empty list.
     */
    public static final List stylesFrom(String str) {
        List pendingStyles;
        try {
            Json json = DrawingSerializationKt.draftJson;
            DrawingDraft domain = DrawingSerializationKt.toDomain((DraftEnvelopeDto) json.decodeFromString(str, (KSerializer) DraftEnvelopeDto.Companion.serializer()));
            pendingStyles = domain != null ? domain.pendingStyles : null;
        } catch (Throwable th) {
            pendingStyles = null;
        }
        return pendingStyles != null ? pendingStyles : EmptyList.INSTANCE;
    }

    public static final PendingRevision toDomain(PendingRevisionEntity pendingRevisionEntity) {
        String pendingId = pendingRevisionEntity.pendingId;
        String noteId = pendingRevisionEntity.noteId;
        int baseSequence = pendingRevisionEntity.baseSequence;
        String payload = pendingRevisionEntity.payload;
        // Each of these calls re-decodes the same payload. A malformed payload yields five empty
        // lists rather than an exception, so a corrupt row still loads, with no drawing content.
        List listStrokesFrom = strokesFrom(payload);
        List listStickersFrom = stickersFrom(payload);
        List listFillsFrom = fillsFrom(payload);
        List listStylesFrom = stylesFrom(payload);
        List listOrderFrom = orderFrom(payload);
        String liveSessionId = pendingRevisionEntity.liveSessionId;
        String roomId = pendingRevisionEntity.roomId;
        Object objA;
        try {
            // A parse failure is wrapped in Result$Failure only as a marker and is replaced by
            // QUEUED just below. So a stored state of "BOGUS", or a null state, loads as QUEUED.
            objA = PendingState.valueOf(pendingRevisionEntity.state);
        } catch (Throwable th) {
            objA = new Result$Failure(th);
        }
        Object failure2 = objA instanceof Result$Failure ? PendingState.QUEUED : objA;
        int attempts = pendingRevisionEntity.attempts;
        String lastFailure = pendingRevisionEntity.lastFailure;
        PendingFailure pendingFailureValueOf = null;
        Object failure3;
        // A null lastFailure, or one naming no PendingFailure constant, leaves the failure null;
        // only a recognized name is kept.
        if (lastFailure != null) {
            try {
                failure3 = PendingFailure.valueOf(lastFailure);
            } catch (Throwable th2) {
                failure3 = new Result$Failure(th2);
            }
            if (!(failure3 instanceof Result$Failure)) {
                pendingFailureValueOf = (PendingFailure) failure3;
            }
        }
        // The constructor is positional, and its order differs from the extraction order above.
        // Strokes come fourth, while stickers, edits, room, fills and styles follow the two
        // timestamps, so any new argument must be placed by position.
        return new PendingRevision(
                pendingId,
                noteId,
                baseSequence,
                listStrokesFrom,
                liveSessionId,
                (PendingState) failure2,
                attempts,
                pendingFailureValueOf,
                pendingRevisionEntity.createdAt,
                pendingRevisionEntity.updatedAt,
                listStickersFrom,
                listOrderFrom,
                roomId,
                listFillsFrom,
                listStylesFrom
        );
    }
}

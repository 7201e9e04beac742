/*
 * Turns each value from an upstream flow into a derived value and passes it to a downstream
 * collector, choosing the mapping once by the classId fixed at construction. Most branches read
 * typed preference keys and build settings or snapshot objects, filling in defaults for absent
 * keys. Other branches convert camera ids, unwrap DataStore states, or map database entity lists
 * to domain lists or maps. Each branch casts the incoming value to the type it expects, so an
 * upstream value of another type throws ClassCastException. Each branch either calls the
 * downstream emit once per upstream value or throws.
 */
package app.pritanix.data.identity

import android.util.Log

import androidx.camera.camera2.pipe.CameraId
import androidx.camera.core.CameraIdentifier
import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.NoValueDataState
import androidx.datastore.core.ReadException
import androidx.datastore.core.State
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.MutablePreferences

import app.pritanix.data.local.dao.PendingRevisionHeader
import app.pritanix.data.local.entity.CachedConversationEntity
import app.pritanix.data.local.entity.CommentReadStateEntity
import app.pritanix.data.local.entity.NoteCommentEntity
import app.pritanix.data.local.entity.NoteCommentSummaryEntity
import app.pritanix.data.local.entity.PendingRevisionEntity
import app.pritanix.data.local.entity.SavedStickerEntity
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.MutedConversationsStore
import app.pritanix.data.preferences.SavedColoursStore
import app.pritanix.data.preferences.SavedToolsStore
import app.pritanix.data.repository.toDomain
import app.pritanix.domain.billing.ArtistStatus
import app.pritanix.domain.comment.CommentSummary
import app.pritanix.domain.drawing.SavedSticker
import app.pritanix.domain.drawing.StylusSettings
import app.pritanix.domain.drawing.ToolWheelSelection
import app.pritanix.domain.feedback.FeedbackSettings
import app.pritanix.domain.guide.Guide
import app.pritanix.domain.push.FcmTokenSubmission
import app.pritanix.domain.stylus.SPenEjectAction
import app.pritanix.feature.canvas.CanvasUiState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that maps each emitted value according to [classId] and forwards
 * the result to [collector].
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
class MappingFlowCollector(
    private val collector: FlowCollector<Any?>,
    private val classId: Byte
) : FlowCollector<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // The dispatch converts classId to Int. Any value other than 0 to 28, including negatives,
        // falls to the else branch, which expects a CanvasUiState.
        when (classId.toInt()) {
            0 -> {
                val p = value as MutablePreferences
                val uid = p[SessionStore.KEY_UID]
                val userId = p[SessionStore.KEY_USER_ID]
                val deviceId = p[SessionStore.KEY_DEVICE_ID]
                val installationId = p[SessionStore.KEY_INSTALLATION_ID]
                // Enrollment is built only when uid, userId and deviceId are all present; if any
                // one is missing, enrollment is null. installationId is passed through on its own,
                // so a snapshot can hold an installation id with no enrollment.
                val enrollment = if (uid != null && userId != null && deviceId != null) {
                    Enrollment(uid = uid, userId = userId, deviceId = deviceId)
                } else {
                    null
                }
                // needsReauthentication is true only for a stored true; an unset key reads as
                // false.
                collector.emit(
                    SessionStore.Snapshot(
                        installationId = installationId,
                        enrollment = enrollment,
                        needsReauthentication = p[SessionStore.KEY_NEEDS_REAUTHENTICATION] == true
                    )
                )
            }
            1 -> {
                val pipeIds = value as List<CameraId>
                collector.emit(
                    pipeIds.mapNotNull { id ->
                        try {
                            // Each id that CameraIdentifier.create rejects with an exception is
                            // logged and dropped by mapNotNull, so the output can be shorter than
                            // the input: three ids with one failure emit two identifiers.
                            CameraIdentifier.create(id.value, null, null)
                        } catch (e: Exception) {
                            Log.w("PipePresenceSrc", "Failed to create CameraIdentifier for pipeId: ${id.value}", e)
                            null
                        }
                    }
                )
            }
            2 -> {
                val p = value as State<*>
                // Only a Data state produces a downstream emission. A ReadException rethrows its
                // stored cause into the collecting coroutine, and the other listed states raise
                // IllegalStateException through error.
                when (p) {
                    is ReadException -> throw p.readException
                    is Data -> collector.emit(p.value)
                    is Final, is UnInitialized, is NoValueDataState -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throwInvalidState()
                }
            }
            3 -> {
                val snapshot = value as SessionStore.Snapshot
                // Emits null whenever the snapshot has no enrollment.
                collector.emit(snapshot.enrollment?.userId)
            }
            4 -> {
                // The stored string must split on ';' into exactly two parts, the first being
                // "true". For example, "true;42" gives ArtistStatus(true, 42) and "true;" gives
                // ArtistStatus(true, null). Null, "false;5", "true;abc" and any three-part string
                // all give ArtistStatus.NONE.
                collector.emit(
                    (value as String?)?.let { stored ->
                        stored.split(';').takeIf { it.size == 2 && it[0] == "true" }
                            ?.let {
                                val since = it[1].takeIf(String::isNotEmpty)
                                val sinceMillis = since?.toLongOrNull()
                                // A non-empty but unparsable timestamp falls back to NONE.
                                if (since != null && sinceMillis == null) null else ArtistStatus(true, sinceMillis)
                            }
                    } ?: ArtistStatus.NONE
                )
            }
            5 -> {
                val names = value as Set<String>
                // Keeps the Guide entries whose names appear in the stored set, in the enum's
                // declaration order, because mutableSetOf preserves insertion order. Stored names
                // that match no entry are ignored.
                collector.emit(Guide.entries.filterTo(mutableSetOf()) { it.name in names })
            }
            6 -> {
                val p = value as MutablePreferences
                // The three seen flags default to false, and hover preview and button shortcuts
                // default to true. An eject action name that matches no SPenEjectAction entry
                // becomes null instead of failing.
                collector.emit(
                    StylusSettings(
                        seen = p[AppPreferences.KEY_STYLUS_SEEN] ?: false,
                        hoverSeen = p[AppPreferences.KEY_STYLUS_HOVER_SEEN] ?: false,
                        buttonSeen = p[AppPreferences.KEY_STYLUS_BUTTON_SEEN] ?: false,
                        hoverPreview = p[AppPreferences.KEY_STYLUS_HOVER_PREVIEW] ?: true,
                        buttonShortcuts = p[AppPreferences.KEY_STYLUS_BUTTON_SHORTCUTS] ?: true,
                        spenEjectAction = p[AppPreferences.KEY_SPEN_EJECT_ACTION]?.let { name ->
                            SPenEjectAction.entries.firstOrNull { it.name == name }
                        },
                        spenEjectFriendUserId = p[AppPreferences.KEY_SPEN_EJECT_CONVERSATION],
                    )
                )
            }
            7 -> {
                // This branch and the other boolean-flag branches for usage erase and partner
                // proposal emit false when the key is unset.
                val pending = (value as MutablePreferences)[AppPreferences.KEY_PENDING_FRIEND_REQUEST]
                collector.emit(pending ?: false)
            }
            8 -> {
                // This branch, the next one and the usage-sharing branch emit the raw stored
                // value, which is null when the key is unset.
                collector.emit((value as MutablePreferences)[AppPreferences.KEY_DEVICES_JSON])
            }
            9 -> {
                collector.emit((value as MutablePreferences)[AppPreferences.KEY_ARTIST])
            }
            10 -> {
                val p = value as MutablePreferences
                // Every feedback toggle defaults to on, and both levels default to 1f when unset.
                collector.emit(
                    FeedbackSettings(
                        canvasSounds = p[AppPreferences.KEY_CANVAS_SOUNDS] ?: true,
                        appSounds = p[AppPreferences.KEY_APP_SOUNDS] ?: true,
                        vibration = p[AppPreferences.KEY_VIBRATION] ?: true,
                        feedbackVolume = p[AppPreferences.KEY_FEEDBACK_VOLUME] ?: 1f,
                        vibrationStrength = p[AppPreferences.KEY_VIBRATION_STRENGTH] ?: 1f,
                    )
                )
            }
            11 -> {
                val guidesSeen = (value as MutablePreferences)[AppPreferences.KEY_GUIDES_SEEN]
                // An unset key emits an empty set, so this branch never emits null.
                collector.emit(guidesSeen ?: emptySet())
            }
            12 -> {
                // Only a stored true counts; an unset key and a stored false both emit false.
                collector.emit((value as MutablePreferences)[AppPreferences.KEY_TERMS_ACCEPTED] == true)
            }
            13 -> {
                collector.emit((value as MutablePreferences)[AppPreferences.KEY_USAGE_SHARING])
            }
            14 -> {
                val owed = (value as MutablePreferences)[AppPreferences.KEY_USAGE_ERASE_OWED]
                collector.emit(owed ?: false)
            }
            15 -> {
                val p = value as MutablePreferences
                // A submission is emitted only when both the token and its timestamp are stored;
                // if either is missing, the branch emits null.
                collector.emit(
                    p[AppPreferences.KEY_FCM_TOKEN]?.let { token ->
                        p[AppPreferences.KEY_FCM_TOKEN_AT]?.let { FcmTokenSubmission(token, it) }
                    }
                )
            }
            16 -> {
                val pending = (value as MutablePreferences)[AppPreferences.KEY_PENDING_PARTNER_PROPOSAL]
                collector.emit(pending ?: false)
            }
            17 -> {
                val ids = (value as MutablePreferences)[MutedConversationsStore.KEY_MUTED]
                collector.emit(ids ?: emptySet())
            }
            18 -> {
                collector.emit(SavedColoursStore.decode((value as MutablePreferences)[SavedColoursStore.KEY_RECENT]))
            }
            19 -> {
                // Passes the whole preferences object to arranged; the secondary constructor
                // selects this branch.
                collector.emit(SavedColoursStore.arranged(value as MutablePreferences))
            }
            20 -> {
                val p = value as MutablePreferences
                // The stored order is a comma-separated string. When it is unset, an empty list is
                // passed. A stored empty string splits into a list holding one empty element, not
                // an empty list.
                collector.emit(
                    ToolWheelSelection.arranged(
                        storedOrder = p[SavedToolsStore.ORDER]?.split(',') ?: emptyList(),
                        storedActive = p[SavedToolsStore.ACTIVE],
                    )
                )
            }
            21 -> {
                val entities = value as List<NoteCommentEntity>
                collector.emit(entities.map { it.toDomain() })
            }
            22 -> {
                val entities = value as List<CommentReadStateEntity>
                // associate keeps the last pair for a repeated noteId, so duplicate rows collapse
                // to the read time of the later row.
                collector.emit(
                    entities.associate { it.noteId to it.readAt }
                )
            }
            23 -> {
                val rows = value as List<NoteCommentSummaryEntity>
                collector.emit(
                    rows.associate {
                        it.noteId to CommentSummary(
                            noteId = it.noteId,
                            count = it.count,
                            latestCommentId = it.latestCommentId,
                            latestAuthorUserId = it.latestAuthorUserId,
                            latestPreview = it.latestPreview,
                            latestCreatedAt = it.latestCreatedAt,
                        )
                    }
                )
            }
            24 -> {
                val entities = value as List<CachedConversationEntity>
                collector.emit(entities.map { it.toDomain() })
            }
            25 -> {
                val snapshot = value as SessionStore.Snapshot
                // True only when an enrollment exists and no reauthentication is flagged.
                collector.emit(snapshot.enrollment != null && !snapshot.needsReauthentication)
            }
            26 -> {
                val headers = value as List<PendingRevisionHeader>
                collector.emit(headers.map { it.withPayload("").toDomain() })
            }
            27 -> {
                val entities = value as List<PendingRevisionEntity>
                collector.emit(entities.map { it.toDomain() })
            }
            28 -> {
                val rows = value as List<SavedStickerEntity>
                collector.emit(rows.map { SavedSticker(it.id, it.localPath, it.createdAt, it.pending) })
            }
            else -> {
                val s = value as CanvasUiState
                // The four fields are emitted as a list in a fixed order, so positions 0 to 3
                // always hold loaded, toolSelection, artist and brushPresets.
                collector.emit(listOf(s.loaded, s.toolSelection, s.artist, s.brushPresets))
            }
        }
    }

    /**
     * Declared as returning Nothing so the when branch type-checks as never completing; it throws
     * an IllegalStateException with no message.
     */
    private fun throwInvalidState(): Nothing {
        throw IllegalStateException()
    }

    /**
     * Always sets classId to 19, so a collector built with a SavedColoursStore takes the
     * arranged-colours branch.
     */
    constructor(
        collector: FlowCollector<Any?>,
        store: SavedColoursStore
    ) : this(collector, 19)
}

/*
 * Collects stand-alone lambdas that run queries on a SQLiteConnection, draw on a Canvas, shape
 * animations and configure semantics or JSON. Each query lambda follows the same pattern: prepare
 * one SQL statement, look up every column index once, step through the rows into entity objects,
 * and close the statement in a finally block. Update lambdas report how many rows they changed by
 * asking the connection right after their single step(). The curves map a 0..1 progress value to a
 * scale or angle. No lambda keeps state between calls, so the caller passes the connection or
 * receiver on every call.
 */
package app.pritanix

import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.unit.dp
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.WorkTypeConverters
import androidx.work.impl.utils.NetworkRequestCompat
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.drawing.P
import app.pritanix.data.local.entity.CachedConversationEntity
import app.pritanix.data.local.entity.CachedInvitationEntity
import app.pritanix.data.local.entity.CachedNoteEntity
import app.pritanix.data.local.entity.NoteCommentEntity
import app.pritanix.data.local.entity.NoteCommentSummaryEntity
import app.pritanix.feature.canvas.CanvasUiState
import app.pritanix.feature.canvas.NewNoteChoice
import java.text.BreakIterator
import java.util.Locale
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.pow
import kotlin.math.sin
import kotlinx.serialization.json.JsonBuilder

/**
 * Returns comments waiting to be sent: every QUEUED row, plus CAPTURED rows whose pendingId is
 * null or does not appear in pending_revisions. Rows are grouped by note, oldest clientCreatedAt
 * first, and commentId breaks ties between equal timestamps so the order is always the same for
 * the same data.
 */
internal val selectQueuedNoteComments: (SQLiteConnection) -> List<NoteCommentEntity> = {
val _stmt = it.prepare("SELECT * FROM note_comments WHERE state = 'QUEUED' OR (state = 'CAPTURED' AND (pendingId IS NULL OR pendingId NOT IN (SELECT pendingId FROM pending_revisions))) ORDER BY noteId, clientCreatedAt, commentId")
try {
// Column positions are found once, before the loop; getColumnIndexOrThrow throws when the result
// lacks a column, so a schema mismatch fails here and not partway through mapping rows.
val _cursorIndexOfNoteId = getColumnIndexOrThrow(_stmt, "noteId")
val _cursorIndexOfCommentId = getColumnIndexOrThrow(_stmt, "commentId")
val _cursorIndexOfAuthorUserId = getColumnIndexOrThrow(_stmt, "authorUserId")
val _cursorIndexOfAuthorDeviceId = getColumnIndexOrThrow(_stmt, "authorDeviceId")
val _cursorIndexOfBody = getColumnIndexOrThrow(_stmt, "body")
val _cursorIndexOfClientCreatedAt = getColumnIndexOrThrow(_stmt, "clientCreatedAt")
val _cursorIndexOfState = getColumnIndexOrThrow(_stmt, "state")
val _cursorIndexOfSequence = getColumnIndexOrThrow(_stmt, "sequence")
val _cursorIndexOfRoomId = getColumnIndexOrThrow(_stmt, "roomId")
val _cursorIndexOfPendingId = getColumnIndexOrThrow(_stmt, "pendingId")
val _cursorIndexOfReceivedAt = getColumnIndexOrThrow(_stmt, "receivedAt")
val _result = mutableListOf<NoteCommentEntity>()
// step() moves to the next row and returns false after the last one, so an empty result gives an
// empty list.
while (_stmt.step()) {
val _item: NoteCommentEntity
val _tmpNoteId: String
_tmpNoteId = _stmt.getText(_cursorIndexOfNoteId)
val _tmpCommentId: String
_tmpCommentId = _stmt.getText(_cursorIndexOfCommentId)
val _tmpAuthorUserId: String
_tmpAuthorUserId = _stmt.getText(_cursorIndexOfAuthorUserId)
val _tmpAuthorDeviceId: String
_tmpAuthorDeviceId = _stmt.getText(_cursorIndexOfAuthorDeviceId)
val _tmpBody: String
_tmpBody = _stmt.getText(_cursorIndexOfBody)
val _tmpClientCreatedAt: Long
_tmpClientCreatedAt = _stmt.getLong(_cursorIndexOfClientCreatedAt)
val _tmpState: String
_tmpState = _stmt.getText(_cursorIndexOfState)
// SQLite reads a NULL integer as 0, so the isNull check is what keeps a missing sequence as null
// instead of 0.
val _tmpSequence: Long?
if (_stmt.isNull(_cursorIndexOfSequence)) {
_tmpSequence = null
} else {
_tmpSequence = _stmt.getLong(_cursorIndexOfSequence)
}
val _tmpRoomId: String?
if (_stmt.isNull(_cursorIndexOfRoomId)) {
_tmpRoomId = null
} else {
_tmpRoomId = _stmt.getText(_cursorIndexOfRoomId)
}
val _tmpPendingId: String?
if (_stmt.isNull(_cursorIndexOfPendingId)) {
_tmpPendingId = null
} else {
_tmpPendingId = _stmt.getText(_cursorIndexOfPendingId)
}
val _tmpReceivedAt: Long
_tmpReceivedAt = _stmt.getLong(_cursorIndexOfReceivedAt)
// Arguments are positional and must follow the NoteCommentEntity parameter order; because most of
// them are Strings, a wrong order would still compile and would swap values.
_item = NoteCommentEntity(_tmpNoteId,_tmpCommentId,_tmpAuthorUserId,_tmpAuthorDeviceId,_tmpBody,_tmpClientCreatedAt,_tmpState,_tmpSequence,_tmpRoomId,_tmpPendingId,_tmpReceivedAt)
_result.add(_item)
}
_result
} finally {
// Closing in finally releases the statement even when a column lookup or a read throws.
_stmt.close()
}
}

// Equal when the draft and the active sticker are the very same instances.
internal val sameDraftAndSticker: (CanvasUiState, CanvasUiState) -> Boolean = { old, new ->
old.draft === new.draft && old.activeSticker === new.activeSticker
}

/**
 * Saves a NewNoteChoice as a two-element list, paper first and style second, with a null style
 * passed through orEmpty() so the list never holds null. The restoring code must read the elements
 * in this order.
 */
internal val saveNewNoteChoice: SaverScope.(NewNoteChoice) -> Any = {
listOf(it.paper, it.style.orEmpty())
}

/**
 * Loads every cached invitation; the query has no ORDER BY, so rows come in whatever order SQLite
 * returns them.
 */
internal val selectCachedInvitations: (SQLiteConnection) -> List<CachedInvitationEntity> = {
val _stmt = it.prepare("SELECT * FROM cached_invitations")
try {
val _cursorIndexOfInvitationId = getColumnIndexOrThrow(_stmt, "invitationId")
val _cursorIndexOfRelationshipType = getColumnIndexOrThrow(_stmt, "relationshipType")
val _cursorIndexOfExpiresAt = getColumnIndexOrThrow(_stmt, "expiresAt")
val _cursorIndexOfRevokedAt = getColumnIndexOrThrow(_stmt, "revokedAt")
val _cursorIndexOfAcceptanceCount = getColumnIndexOrThrow(_stmt, "acceptanceCount")
val _cursorIndexOfUrl = getColumnIndexOrThrow(_stmt, "url")
val _result = mutableListOf<CachedInvitationEntity>()
while (_stmt.step()) {
val _item: CachedInvitationEntity
val _tmpInvitationId: String
_tmpInvitationId = _stmt.getText(_cursorIndexOfInvitationId)
val _tmpRelationshipType: String
_tmpRelationshipType = _stmt.getText(_cursorIndexOfRelationshipType)
val _tmpExpiresAt: Long
_tmpExpiresAt = _stmt.getLong(_cursorIndexOfExpiresAt)
// A NULL revokedAt stays null instead of being read as 0.
val _tmpRevokedAt: Long?
if (_stmt.isNull(_cursorIndexOfRevokedAt)) {
_tmpRevokedAt = null
} else {
_tmpRevokedAt = _stmt.getLong(_cursorIndexOfRevokedAt)
}
val _tmpAcceptanceCount: Int
// acceptanceCount is read as a 64-bit value and narrowed with toInt(), which keeps only its low 32
// bits.
_tmpAcceptanceCount = _stmt.getLong(_cursorIndexOfAcceptanceCount).toInt()
val _tmpUrl: String?
if (_stmt.isNull(_cursorIndexOfUrl)) {
_tmpUrl = null
} else {
_tmpUrl = _stmt.getText(_cursorIndexOfUrl)
}
_item = CachedInvitationEntity(_tmpInvitationId,_tmpRelationshipType,_tmpExpiresAt,_tmpRevokedAt,_tmpAcceptanceCount,_tmpUrl)
_result.add(_item)
}
_result
} finally {
_stmt.close()
}
}

/**
 * Empties cached_invitations: the single step() runs the DELETE, and no row count is returned.
 */
internal val deleteCachedInvitations: (SQLiteConnection) -> Unit = {
val _stmt = it.prepare("DELETE FROM cached_invitations")
try {
_stmt.step()
} finally {
_stmt.close()
}
}

/**
 * Returns cached conversations with the most recently updated first.
 */
internal val selectCachedConversations: (SQLiteConnection) -> List<CachedConversationEntity> = {
val _stmt = it.prepare("SELECT * FROM cached_conversations ORDER BY updatedAt DESC")
try {
val _cursorIndexOfConversationId = getColumnIndexOrThrow(_stmt, "conversationId")
val _cursorIndexOfType = getColumnIndexOrThrow(_stmt, "type")
val _cursorIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
val _cursorIndexOfMembersJson = getColumnIndexOrThrow(_stmt, "membersJson")
val _cursorIndexOfCachedAt = getColumnIndexOrThrow(_stmt, "cachedAt")
val _cursorIndexOfName = getColumnIndexOrThrow(_stmt, "name")
val _cursorIndexOfOwnerUserId = getColumnIndexOrThrow(_stmt, "ownerUserId")
// membershipVersion is read as a 64-bit value and narrowed to Int.
val _cursorIndexOfMembershipVersion = getColumnIndexOrThrow(_stmt, "membershipVersion")
val _cursorIndexOfInaccessible = getColumnIndexOrThrow(_stmt, "inaccessible")
val _cursorIndexOfLatestNoteId = getColumnIndexOrThrow(_stmt, "latestNoteId")
val _cursorIndexOfLatestRevisionId = getColumnIndexOrThrow(_stmt, "latestRevisionId")
val _cursorIndexOfLatestNoteAt = getColumnIndexOrThrow(_stmt, "latestNoteAt")
val _cursorIndexOfStreakJson = getColumnIndexOrThrow(_stmt, "streakJson")
val _result = mutableListOf<CachedConversationEntity>()
while (_stmt.step()) {
val _item: CachedConversationEntity
val _tmpConversationId: String
_tmpConversationId = _stmt.getText(_cursorIndexOfConversationId)
val _tmpType: String
_tmpType = _stmt.getText(_cursorIndexOfType)
val _tmpCreatedAt: Long
_tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
val _tmpUpdatedAt: Long
_tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt)
val _tmpMembersJson: String
_tmpMembersJson = _stmt.getText(_cursorIndexOfMembersJson)
val _tmpCachedAt: Long
_tmpCachedAt = _stmt.getLong(_cursorIndexOfCachedAt)
val _tmpName: String?
if (_stmt.isNull(_cursorIndexOfName)) {
_tmpName = null
} else {
_tmpName = _stmt.getText(_cursorIndexOfName)
}
val _tmpOwnerUserId: String?
if (_stmt.isNull(_cursorIndexOfOwnerUserId)) {
_tmpOwnerUserId = null
} else {
_tmpOwnerUserId = _stmt.getText(_cursorIndexOfOwnerUserId)
}
val _tmpMembershipVersion: Int
_tmpMembershipVersion = _stmt.getLong(_cursorIndexOfMembershipVersion).toInt()
// inaccessible is stored as an integer: 0 reads as false and any other value as true.
val _tmpInaccessible: Boolean
val _tmp: Int
_tmp = _stmt.getLong(_cursorIndexOfInaccessible).toInt()
_tmpInaccessible = _tmp != 0
val _tmpLatestNoteId: String?
if (_stmt.isNull(_cursorIndexOfLatestNoteId)) {
_tmpLatestNoteId = null
} else {
_tmpLatestNoteId = _stmt.getText(_cursorIndexOfLatestNoteId)
}
val _tmpLatestRevisionId: String?
if (_stmt.isNull(_cursorIndexOfLatestRevisionId)) {
_tmpLatestRevisionId = null
} else {
_tmpLatestRevisionId = _stmt.getText(_cursorIndexOfLatestRevisionId)
}
// A NULL latestNoteAt stays null, so a missing time is not read as 0.
val _tmpLatestNoteAt: Long?
if (_stmt.isNull(_cursorIndexOfLatestNoteAt)) {
_tmpLatestNoteAt = null
} else {
_tmpLatestNoteAt = _stmt.getLong(_cursorIndexOfLatestNoteAt)
}
val _tmpStreakJson: String?
if (_stmt.isNull(_cursorIndexOfStreakJson)) {
_tmpStreakJson = null
} else {
_tmpStreakJson = _stmt.getText(_cursorIndexOfStreakJson)
}
_item = CachedConversationEntity(_tmpConversationId,_tmpType,_tmpCreatedAt,_tmpUpdatedAt,_tmpMembersJson,_tmpCachedAt,_tmpName,_tmpOwnerUserId,_tmpMembershipVersion,_tmpInaccessible,_tmpLatestNoteId,_tmpLatestRevisionId,_tmpLatestNoteAt,_tmpStreakJson)
_result.add(_item)
}
_result
} finally {
_stmt.close()
}
}

/**
 * Returns every comment summary; there is no ORDER BY, and every column is read without a null
 * check.
 */
internal val selectNoteCommentSummaries: (SQLiteConnection) -> List<NoteCommentSummaryEntity> = {
val _stmt = it.prepare("SELECT * FROM note_comment_summaries")
try {
val _cursorIndexOfNoteId = getColumnIndexOrThrow(_stmt, "noteId")
val _cursorIndexOfCount = getColumnIndexOrThrow(_stmt, "count")
val _cursorIndexOfLatestCommentId = getColumnIndexOrThrow(_stmt, "latestCommentId")
val _cursorIndexOfLatestAuthorUserId = getColumnIndexOrThrow(_stmt, "latestAuthorUserId")
val _cursorIndexOfLatestPreview = getColumnIndexOrThrow(_stmt, "latestPreview")
val _cursorIndexOfLatestCreatedAt = getColumnIndexOrThrow(_stmt, "latestCreatedAt")
val _result = mutableListOf<NoteCommentSummaryEntity>()
while (_stmt.step()) {
val _item: NoteCommentSummaryEntity
val _tmpNoteId: String
_tmpNoteId = _stmt.getText(_cursorIndexOfNoteId)
val _tmpCount: Int
// count is narrowed from 64 to 32 bits by toInt().
_tmpCount = _stmt.getLong(_cursorIndexOfCount).toInt()
val _tmpLatestCommentId: String
_tmpLatestCommentId = _stmt.getText(_cursorIndexOfLatestCommentId)
val _tmpLatestAuthorUserId: String
_tmpLatestAuthorUserId = _stmt.getText(_cursorIndexOfLatestAuthorUserId)
val _tmpLatestPreview: String
_tmpLatestPreview = _stmt.getText(_cursorIndexOfLatestPreview)
val _tmpLatestCreatedAt: Long
_tmpLatestCreatedAt = _stmt.getLong(_cursorIndexOfLatestCreatedAt)
_item = NoteCommentSummaryEntity(_tmpNoteId,_tmpCount,_tmpLatestCommentId,_tmpLatestAuthorUserId,_tmpLatestPreview,_tmpLatestCreatedAt)
_result.add(_item)
}
_result
} finally {
_stmt.close()
}
}

/**
 * Moves every BLOCKED comment back to QUEUED, which puts them back in the results of
 * selectQueuedNoteComments, and returns how many rows changed.
 */
internal val requeueBlockedComments: (SQLiteConnection) -> Int = {
val _stmt = it.prepare("UPDATE note_comments SET state = 'QUEUED' WHERE state = 'BLOCKED'")
try {
_stmt.step()
// getTotalChangedRows reads the change count of the latest statement on this connection, so it
// runs straight after step() and before anything else uses the connection. For example, three
// BLOCKED rows give 3, and none give 0.
getTotalChangedRows(it)
} finally {
_stmt.close()
}
}

// WorkTypeConverters.toNetworkRequest is internal to work-runtime.
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal val selectEligibleWorkForScheduling: (SQLiteConnection) -> List<WorkSpec> = {
val _stmt = it.prepare("SELECT * FROM workspec WHERE state=0 ORDER BY last_enqueue_time LIMIT ?")
try {
// Binds the LIMIT placeholder; parameter indexes start at 1. At most 200 rows with state 0 are
// read, earliest last_enqueue_time first.
_stmt.bindLong(1, 200L)
val _cursorIndexOfId = getColumnIndexOrThrow(_stmt, "id")
val _cursorIndexOfState = getColumnIndexOrThrow(_stmt, "state")
val _cursorIndexOfWorkerClassName = getColumnIndexOrThrow(_stmt, "worker_class_name")
val _cursorIndexOfInputMergerClassName = getColumnIndexOrThrow(_stmt, "input_merger_class_name")
val _cursorIndexOfInput = getColumnIndexOrThrow(_stmt, "input")
val _cursorIndexOfOutput = getColumnIndexOrThrow(_stmt, "output")
val _cursorIndexOfInitialDelay = getColumnIndexOrThrow(_stmt, "initial_delay")
val _cursorIndexOfIntervalDuration = getColumnIndexOrThrow(_stmt, "interval_duration")
val _cursorIndexOfFlexDuration = getColumnIndexOrThrow(_stmt, "flex_duration")
val _cursorIndexOfRunAttemptCount = getColumnIndexOrThrow(_stmt, "run_attempt_count")
val _cursorIndexOfBackoffPolicy = getColumnIndexOrThrow(_stmt, "backoff_policy")
val _cursorIndexOfBackoffDelayDuration = getColumnIndexOrThrow(_stmt, "backoff_delay_duration")
val _cursorIndexOfLastEnqueueTime = getColumnIndexOrThrow(_stmt, "last_enqueue_time")
val _cursorIndexOfMinimumRetentionDuration = getColumnIndexOrThrow(_stmt, "minimum_retention_duration")
val _cursorIndexOfScheduleRequestedAt = getColumnIndexOrThrow(_stmt, "schedule_requested_at")
// The run_in_foreground column supplies the expedited flag.
val _cursorIndexOfExpedited = getColumnIndexOrThrow(_stmt, "run_in_foreground")
val _cursorIndexOfOutOfQuotaPolicy = getColumnIndexOrThrow(_stmt, "out_of_quota_policy")
val _cursorIndexOfPeriodCount = getColumnIndexOrThrow(_stmt, "period_count")
val _cursorIndexOfGeneration = getColumnIndexOrThrow(_stmt, "generation")
val _cursorIndexOfNextScheduleTimeOverride = getColumnIndexOrThrow(_stmt, "next_schedule_time_override")
val _cursorIndexOfNextScheduleTimeOverrideGeneration = getColumnIndexOrThrow(_stmt, "next_schedule_time_override_generation")
val _cursorIndexOfStopReason = getColumnIndexOrThrow(_stmt, "stop_reason")
val _cursorIndexOfTraceTag = getColumnIndexOrThrow(_stmt, "trace_tag")
val _cursorIndexOfBackOffOnSystemInterruptions = getColumnIndexOrThrow(_stmt, "backoff_on_system_interruptions")
val _cursorIndexOfRequiredNetworkType = getColumnIndexOrThrow(_stmt, "required_network_type")
val _cursorIndexOfRequiredNetworkRequest = getColumnIndexOrThrow(_stmt, "required_network_request")
val _cursorIndexOfRequiresCharging = getColumnIndexOrThrow(_stmt, "requires_charging")
val _cursorIndexOfRequiresDeviceIdle = getColumnIndexOrThrow(_stmt, "requires_device_idle")
val _cursorIndexOfRequiresBatteryNotLow = getColumnIndexOrThrow(_stmt, "requires_battery_not_low")
val _cursorIndexOfRequiresStorageNotLow = getColumnIndexOrThrow(_stmt, "requires_storage_not_low")
val _cursorIndexOfContentTriggerUpdateDelay = getColumnIndexOrThrow(_stmt, "trigger_content_update_delay")
val _cursorIndexOfContentTriggerMaxDelay = getColumnIndexOrThrow(_stmt, "trigger_max_content_delay")
val _cursorIndexOfContentUriTriggers = getColumnIndexOrThrow(_stmt, "content_uri_triggers")
val _result = mutableListOf<WorkSpec>()
while (_stmt.step()) {
val _tmpId: String = _stmt.getText(_cursorIndexOfId)
// The integer codes for state, backoff policy, out-of-quota policy and network type are turned
// back into enums by WorkTypeConverters.
val _tmpState: WorkInfo.State = WorkTypeConverters.intToState(_stmt.getLong(_cursorIndexOfState).toInt())
val _tmpWorkerClassName: String = _stmt.getText(_cursorIndexOfWorkerClassName)
val _tmpInputMergerClassName: String = _stmt.getText(_cursorIndexOfInputMergerClassName)
// input and output are stored as serialized Data blobs and rebuilt with Data.fromByteArray.
val _tmpInput: Data = Data.fromByteArray(_stmt.getBlob(_cursorIndexOfInput))
val _tmpOutput: Data = Data.fromByteArray(_stmt.getBlob(_cursorIndexOfOutput))
val _tmpInitialDelay: Long = _stmt.getLong(_cursorIndexOfInitialDelay)
val _tmpIntervalDuration: Long = _stmt.getLong(_cursorIndexOfIntervalDuration)
val _tmpFlexDuration: Long = _stmt.getLong(_cursorIndexOfFlexDuration)
val _tmpRunAttemptCount: Int = _stmt.getLong(_cursorIndexOfRunAttemptCount).toInt()
val _tmpBackoffPolicy: BackoffPolicy = WorkTypeConverters.intToBackoffPolicy(_stmt.getLong(_cursorIndexOfBackoffPolicy).toInt())
val _tmpBackoffDelayDuration: Long = _stmt.getLong(_cursorIndexOfBackoffDelayDuration)
val _tmpLastEnqueueTime: Long = _stmt.getLong(_cursorIndexOfLastEnqueueTime)
val _tmpMinimumRetentionDuration: Long = _stmt.getLong(_cursorIndexOfMinimumRetentionDuration)
val _tmpScheduleRequestedAt: Long = _stmt.getLong(_cursorIndexOfScheduleRequestedAt)
// Integer flag columns read as true when nonzero.
val _tmpExpedited: Boolean = _stmt.getLong(_cursorIndexOfExpedited).toInt() != 0
val _tmpOutOfQuotaPolicy: OutOfQuotaPolicy = WorkTypeConverters.intToOutOfQuotaPolicy(_stmt.getLong(_cursorIndexOfOutOfQuotaPolicy).toInt())
val _tmpPeriodCount: Int = _stmt.getLong(_cursorIndexOfPeriodCount).toInt()
val _tmpGeneration: Int = _stmt.getLong(_cursorIndexOfGeneration).toInt()
val _tmpNextScheduleTimeOverride: Long = _stmt.getLong(_cursorIndexOfNextScheduleTimeOverride)
val _tmpNextScheduleTimeOverrideGeneration: Int = _stmt.getLong(_cursorIndexOfNextScheduleTimeOverrideGeneration).toInt()
val _tmpStopReason: Int = _stmt.getLong(_cursorIndexOfStopReason).toInt()
val _tmpTraceTag: String?
if (_stmt.isNull(_cursorIndexOfTraceTag)) {
_tmpTraceTag = null
} else {
_tmpTraceTag = _stmt.getText(_cursorIndexOfTraceTag)
}
// backoff_on_system_interruptions has three states: NULL stays null, 0 becomes false and any other
// value becomes true.
val _tmp: Int?
if (_stmt.isNull(_cursorIndexOfBackOffOnSystemInterruptions)) {
_tmp = null
} else {
_tmp = _stmt.getLong(_cursorIndexOfBackOffOnSystemInterruptions).toInt()
}
val _tmpBackOffOnSystemInterruptions: Boolean? = _tmp?.let { it != 0 }
val _tmpRequiredNetworkType: NetworkType = WorkTypeConverters.intToNetworkType(_stmt.getLong(_cursorIndexOfRequiredNetworkType).toInt())
// The network request is stored as a blob and decoded separately from required_network_type; both
// go into Constraints.
val _tmpRequiredNetworkRequest: NetworkRequestCompat = WorkTypeConverters.toNetworkRequest(_stmt.getBlob(_cursorIndexOfRequiredNetworkRequest))
val _tmpRequiresCharging: Boolean = _stmt.getLong(_cursorIndexOfRequiresCharging).toInt() != 0
val _tmpRequiresDeviceIdle: Boolean = _stmt.getLong(_cursorIndexOfRequiresDeviceIdle).toInt() != 0
val _tmpRequiresBatteryNotLow: Boolean = _stmt.getLong(_cursorIndexOfRequiresBatteryNotLow).toInt() != 0
val _tmpRequiresStorageNotLow: Boolean = _stmt.getLong(_cursorIndexOfRequiresStorageNotLow).toInt() != 0
val _tmpContentTriggerUpdateDelay: Long = _stmt.getLong(_cursorIndexOfContentTriggerUpdateDelay)
val _tmpContentTriggerMaxDelay: Long = _stmt.getLong(_cursorIndexOfContentTriggerMaxDelay)
val _tmpContentUriTriggers = WorkTypeConverters.byteArrayToSetOfTriggers(_stmt.getBlob(_cursorIndexOfContentUriTriggers))
// The constraint columns are gathered into one Constraints object first, because WorkSpec takes
// them as a single argument.
val _tmpConstraints = Constraints(_tmpRequiredNetworkRequest,_tmpRequiredNetworkType,_tmpRequiresCharging,_tmpRequiresDeviceIdle,_tmpRequiresBatteryNotLow,_tmpRequiresStorageNotLow,_tmpContentTriggerUpdateDelay,_tmpContentTriggerMaxDelay,_tmpContentUriTriggers)
// Every argument is positional, so this order must match the WorkSpec constructor exactly.
_result.add(WorkSpec(_tmpId,_tmpState,_tmpWorkerClassName,_tmpInputMergerClassName,_tmpInput,_tmpOutput,_tmpInitialDelay,_tmpIntervalDuration,_tmpFlexDuration,_tmpConstraints,_tmpRunAttemptCount,_tmpBackoffPolicy,_tmpBackoffDelayDuration,_tmpLastEnqueueTime,_tmpMinimumRetentionDuration,_tmpScheduleRequestedAt,_tmpExpedited,_tmpOutOfQuotaPolicy,_tmpPeriodCount,_tmpGeneration,_tmpNextScheduleTimeOverride,_tmpNextScheduleTimeOverrideGeneration,_tmpStopReason,_tmpTraceTag,_tmpBackOffOnSystemInterruptions))
}
_result
} finally {
_stmt.close()
}
}

/**
 * Sets schedule_requested_at to -1 on every row whose state is not 2, 3 or 5, and returns the
 * number of rows changed. That count is read from the connection right after the single step().
 */
internal val resetScheduleRequests: (SQLiteConnection) -> Int = {
val _stmt = it.prepare("UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)")
try {
_stmt.step()
getTotalChangedRows(it)
} finally {
_stmt.close()
}
}

/**
 * A predicate that returns true for every Int.
 */
internal val acceptAll: (Int) -> Boolean = { true }

/**
 * Starts at 0.9 when t = 0, dips and returns to about 0.9 at t = 1. The pow(0.8) moves the lowest
 * point earlier: it falls where t^0.8 = 0.5, near t = 0.42, with a value of 0.62. At t = 0.5 the
 * result is about 0.63.
 */
internal val squashCurve: (Float) -> Float = {
    0.9f - sin(it.pow(0.8f) * PI.toFloat()) * 0.28f
}

/**
 * Maps t in 0..1 onto the asin input range -1..1. The result is about +0.66 at t = 0, 0 at t = 0.5
 * and -0.66 at t = 1 (pi/2 times 0.42). For t outside 0..1, asin returns NaN.
 */
internal val tiltCurve: (Float) -> Float = {
    -asin(it * 2f - 1f) * 0.42f
}

/**
 * Builds a new P from it.y and it.x, swapping the two coordinates.
 */
internal val swapAxes: (P) -> P = { P(it.y, it.x) }

/**
 * Gives 1 at t = 0 and t = 1 and 0.68 at t = 0.5, a symmetric dip of depth 0.32.
 */
internal val bulgeCurve: (Float) -> Float = {
    1f - sin(it * PI.toFloat()) * 0.32f
}

/**
 * Builds a new P with x negated and y unchanged.
 */
internal val mirrorHorizontally: (P) -> P = { P(-it.x, it.y) }

/**
 * Same shape as tiltCurve but scaled by 0.8, so it runs from about +1.26 at t = 0 to -1.26 at t =
 * 1.
 */
internal val steepTiltCurve: (Float) -> Float = {
    -asin(it * 2f - 1f) * 0.8f
}

/**
 * A draw block that paints nothing.
 */
internal val drawNothing: DrawScope.() -> Unit = {}

// White disc with a dashed, translucent black rim.
internal val drawDashedRing: DrawScope.() -> Unit = {
    drawCircle(Color.White)
    drawCircle(
        color = Color(0x55000000),
        radius = size.minDimension / 2f - 1.dp.toPx(),
        style = Stroke(
            width = 1.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx()), 0f),
        ),
    )
}

// A red cross drawn over a wider white one so it stays visible on any color.
internal val drawRemoveMark: DrawScope.() -> Unit = {
    fun DrawScope.cross(center: Offset, arm: Float, color: Color, width: Float) {
        // First diagonal, from top-left to bottom-right of a square with half-side arm around
        // center; round caps extend each end by half the stroke width. In a 50 px box, arm is 10
        // px, the white stroke is 13 px and the red stroke is 5 px, so 4 px of white shows on each
        // side of the red.
        drawLine(color, center + Offset(-arm, -arm), center + Offset(arm, arm), strokeWidth = width, cap = StrokeCap.Round)
        // Second diagonal, crossing the first at center; the caller draws the white cross first so
        // that the red one lies on top.
        drawLine(color, center + Offset(-arm, arm), center + Offset(arm, -arm), strokeWidth = width, cap = StrokeCap.Round)
    }
    val arm = size.minDimension * 0.2f
    val markCenter = center
    cross(markCenter, arm, Color.White, 0.26f * size.minDimension)
    cross(markCenter, arm, NibiColors.Danger, 0.1f * size.minDimension)
}

/**
 * Marks the node as a heading, so screen readers can jump to it with heading navigation.
 */
internal val headingSemantics: SemanticsPropertyReceiver.() -> Unit = { heading() }

/**
 * Sets the same heading() property as headingSemantics.
 */
internal val titleHeadingSemantics: SemanticsPropertyReceiver.() -> Unit = { heading() }

// First user-perceived character, upper-cased.
internal val firstGraphemeUppercase: (String) -> String = {
    val characters = BreakIterator.getCharacterInstance()
    characters.setText(it)
    it.substring(0, characters.next().coerceAtLeast(0)).uppercase(Locale.ROOT)
}

/**
 * Forces the graphics layer to full opacity.
 */
internal val opaqueLayer: GraphicsLayerScope.() -> Unit = { alpha = 1f }

/**
 * JSON settings that skip keys the target class does not declare, instead of failing on them.
 */
internal val lenientJson: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = true
}

/**
 * Also leaves null-valued properties out of encoded output, and decodes an absent nullable
 * property as null.
 */
internal val lenientJsonWithoutExplicitNulls: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = true
    explicitNulls = false
}

/**
 * Decoding input that has keys the target class does not declare throws an exception.
 */
internal val strictJson: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = false
}

/**
 * Also writes properties whose value equals their default; these are otherwise left out of encoded
 * output.
 */
internal val lenientJsonWithDefaults: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * Empties cached_conversations with one step(); no row count is returned.
 */
internal val deleteCachedConversations: (SQLiteConnection) -> Unit = {
val _stmt = it.prepare("DELETE FROM cached_conversations")
try {
_stmt.step()
} finally {
_stmt.close()
}
}

/**
 * Uses the same query and row mapping as selectCachedConversations, so it also returns
 * conversations newest updatedAt first.
 */
internal val observeCachedConversations: (SQLiteConnection) -> List<CachedConversationEntity> = {
val _stmt = it.prepare("SELECT * FROM cached_conversations ORDER BY updatedAt DESC")
try {
val _cursorIndexOfConversationId = getColumnIndexOrThrow(_stmt, "conversationId")
val _cursorIndexOfType = getColumnIndexOrThrow(_stmt, "type")
val _cursorIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
val _cursorIndexOfMembersJson = getColumnIndexOrThrow(_stmt, "membersJson")
val _cursorIndexOfCachedAt = getColumnIndexOrThrow(_stmt, "cachedAt")
val _cursorIndexOfName = getColumnIndexOrThrow(_stmt, "name")
val _cursorIndexOfOwnerUserId = getColumnIndexOrThrow(_stmt, "ownerUserId")
val _cursorIndexOfMembershipVersion = getColumnIndexOrThrow(_stmt, "membershipVersion")
val _cursorIndexOfInaccessible = getColumnIndexOrThrow(_stmt, "inaccessible")
val _cursorIndexOfLatestNoteId = getColumnIndexOrThrow(_stmt, "latestNoteId")
val _cursorIndexOfLatestRevisionId = getColumnIndexOrThrow(_stmt, "latestRevisionId")
val _cursorIndexOfLatestNoteAt = getColumnIndexOrThrow(_stmt, "latestNoteAt")
val _cursorIndexOfStreakJson = getColumnIndexOrThrow(_stmt, "streakJson")
val _result = mutableListOf<CachedConversationEntity>()
while (_stmt.step()) {
val _item: CachedConversationEntity
val _tmpConversationId: String
_tmpConversationId = _stmt.getText(_cursorIndexOfConversationId)
val _tmpType: String
_tmpType = _stmt.getText(_cursorIndexOfType)
val _tmpCreatedAt: Long
_tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
val _tmpUpdatedAt: Long
_tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt)
val _tmpMembersJson: String
_tmpMembersJson = _stmt.getText(_cursorIndexOfMembersJson)
val _tmpCachedAt: Long
_tmpCachedAt = _stmt.getLong(_cursorIndexOfCachedAt)
val _tmpName: String?
if (_stmt.isNull(_cursorIndexOfName)) {
_tmpName = null
} else {
_tmpName = _stmt.getText(_cursorIndexOfName)
}
val _tmpOwnerUserId: String?
if (_stmt.isNull(_cursorIndexOfOwnerUserId)) {
_tmpOwnerUserId = null
} else {
_tmpOwnerUserId = _stmt.getText(_cursorIndexOfOwnerUserId)
}
val _tmpMembershipVersion: Int
_tmpMembershipVersion = _stmt.getLong(_cursorIndexOfMembershipVersion).toInt()
// As in the other conversation reader, a nonzero inaccessible value maps to true.
val _tmpInaccessible: Boolean
val _tmp: Int
_tmp = _stmt.getLong(_cursorIndexOfInaccessible).toInt()
_tmpInaccessible = _tmp != 0
val _tmpLatestNoteId: String?
if (_stmt.isNull(_cursorIndexOfLatestNoteId)) {
_tmpLatestNoteId = null
} else {
_tmpLatestNoteId = _stmt.getText(_cursorIndexOfLatestNoteId)
}
val _tmpLatestRevisionId: String?
if (_stmt.isNull(_cursorIndexOfLatestRevisionId)) {
_tmpLatestRevisionId = null
} else {
_tmpLatestRevisionId = _stmt.getText(_cursorIndexOfLatestRevisionId)
}
val _tmpLatestNoteAt: Long?
if (_stmt.isNull(_cursorIndexOfLatestNoteAt)) {
_tmpLatestNoteAt = null
} else {
_tmpLatestNoteAt = _stmt.getLong(_cursorIndexOfLatestNoteAt)
}
val _tmpStreakJson: String?
if (_stmt.isNull(_cursorIndexOfStreakJson)) {
_tmpStreakJson = null
} else {
_tmpStreakJson = _stmt.getText(_cursorIndexOfStreakJson)
}
_item = CachedConversationEntity(_tmpConversationId,_tmpType,_tmpCreatedAt,_tmpUpdatedAt,_tmpMembersJson,_tmpCachedAt,_tmpName,_tmpOwnerUserId,_tmpMembershipVersion,_tmpInaccessible,_tmpLatestNoteId,_tmpLatestRevisionId,_tmpLatestNoteAt,_tmpStreakJson)
_result.add(_item)
}
_result
} finally {
_stmt.close()
}
}

/**
 * Loads every cached note; with no ORDER BY, the row order is not fixed.
 */
internal val selectCachedNotes: (SQLiteConnection) -> List<CachedNoteEntity> = {
val _stmt = it.prepare("SELECT * FROM cached_notes")
try {
val _cursorIndexOfNoteId = getColumnIndexOrThrow(_stmt, "noteId")
val _cursorIndexOfConversationId = getColumnIndexOrThrow(_stmt, "conversationId")
val _cursorIndexOfCreatorUserId = getColumnIndexOrThrow(_stmt, "creatorUserId")
val _cursorIndexOfBackgroundMediaId = getColumnIndexOrThrow(_stmt, "backgroundMediaId")
val _cursorIndexOfBackgroundColor = getColumnIndexOrThrow(_stmt, "backgroundColor")
val _cursorIndexOfCurrentRevisionId = getColumnIndexOrThrow(_stmt, "currentRevisionId")
val _cursorIndexOfCurrentSequence = getColumnIndexOrThrow(_stmt, "currentSequence")
val _cursorIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
val _cursorIndexOfCachedAt = getColumnIndexOrThrow(_stmt, "cachedAt")
val _cursorIndexOfBackgroundIsPaper = getColumnIndexOrThrow(_stmt, "backgroundIsPaper")
val _result = mutableListOf<CachedNoteEntity>()
while (_stmt.step()) {
val _item: CachedNoteEntity
val _tmpNoteId: String
_tmpNoteId = _stmt.getText(_cursorIndexOfNoteId)
val _tmpConversationId: String
_tmpConversationId = _stmt.getText(_cursorIndexOfConversationId)
val _tmpCreatorUserId: String
_tmpCreatorUserId = _stmt.getText(_cursorIndexOfCreatorUserId)
val _tmpBackgroundMediaId: String?
if (_stmt.isNull(_cursorIndexOfBackgroundMediaId)) {
_tmpBackgroundMediaId = null
} else {
_tmpBackgroundMediaId = _stmt.getText(_cursorIndexOfBackgroundMediaId)
}
// backgroundColor is nullable and read as a 64-bit value; toInt() keeps its low 32 bits, so a
// value written from a negative Int reads back unchanged.
val _tmpBackgroundColor: Int?
if (_stmt.isNull(_cursorIndexOfBackgroundColor)) {
_tmpBackgroundColor = null
} else {
_tmpBackgroundColor = _stmt.getLong(_cursorIndexOfBackgroundColor).toInt()
}
val _tmpCurrentRevisionId: String?
if (_stmt.isNull(_cursorIndexOfCurrentRevisionId)) {
_tmpCurrentRevisionId = null
} else {
_tmpCurrentRevisionId = _stmt.getText(_cursorIndexOfCurrentRevisionId)
}
// currentSequence is narrowed from 64 to 32 bits.
val _tmpCurrentSequence: Int
_tmpCurrentSequence = _stmt.getLong(_cursorIndexOfCurrentSequence).toInt()
val _tmpCreatedAt: Long
_tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt)
val _tmpUpdatedAt: Long
_tmpUpdatedAt = _stmt.getLong(_cursorIndexOfUpdatedAt)
val _tmpCachedAt: Long
_tmpCachedAt = _stmt.getLong(_cursorIndexOfCachedAt)
// backgroundIsPaper is stored as an integer: 0 is false and any other value is true.
val _tmpBackgroundIsPaper: Boolean
val _tmp: Int
_tmp = _stmt.getLong(_cursorIndexOfBackgroundIsPaper).toInt()
_tmpBackgroundIsPaper = _tmp != 0
_item = CachedNoteEntity(_tmpNoteId,_tmpConversationId,_tmpCreatorUserId,_tmpBackgroundMediaId,_tmpBackgroundColor,_tmpCurrentRevisionId,_tmpCurrentSequence,_tmpCreatedAt,_tmpUpdatedAt,_tmpCachedAt,_tmpBackgroundIsPaper)
_result.add(_item)
}
_result
} finally {
_stmt.close()
}
}

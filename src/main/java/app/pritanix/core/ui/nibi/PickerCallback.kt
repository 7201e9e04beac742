/*
 * One function object serves several unrelated callbacks: the kind byte fixed at construction
 * selects the branch, and the single captured Long is read as whatever that branch needs, such as
 * a packed colour, a packed offset, a frame time or a lower time bound. Each branch casts the
 * argument to the type it expects, so a caller must pair each kind with the matching receiver or
 * the cast throws ClassCastException. The drawing branches hand off to the private helpers at the
 * end of the file. The database branch reads rows into WorkSpec objects and returns the list,
 * while the other branches return Unit, a DrawResult or null. The file-level suppression lets the
 * code reach library members that are not public.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.core.ui.nibi

import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.SelectionHandleAnchor
import androidx.compose.foundation.text.selection.SelectionHandleInfo
import androidx.compose.foundation.text.selection.SelectionHandleInfoKey
import androidx.compose.foundation.text.selection.createHandleImage
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.MutablePreferences
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.WorkTypeConverters

import com.google.firebase.heartbeatinfo.HeartBeatInfoStorage

/**
 * Callbacks sharing one captured [Long] (a packed colour, a packed offset, a frame time or a
 * timestamp); [kind] selects which one runs.
 */
class PickerCallback(
    private val kind: Byte,
    private val value: Long,
) : (Any?) -> Any? {
    /**
     * The suppression covers the generic FrameAwaiter cast in kind 3, which cannot be checked at
     * run time because of type erasure; every kind outside 0 to 4, negative bytes included, falls
     * through to the last branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (kind.toInt()) {
        // The Long is reinterpreted as the bits of a Color by toULong, which keeps every bit, so a
        // colour packed into a Long comes back unchanged.
        0 -> {
            (arg as DrawScope).GridCanvas(Color(value.toULong()))
            // Drawing returns nothing, so Unit is given as this branch's result for the Any?
            // return type.
            Unit
        }
        // The returned DrawResult is what the draw cache keeps and replays until the size or a
        // state it read changes.
        1 -> (arg as CacheDrawScope).HandlePuck(Color(value.toULong()))
        2 -> {
            val receiver = arg as SemanticsPropertyReceiver
            // Offset(value) unpacks both coordinates from the Long; the info marks a visible
            // cursor handle anchored at its middle at that position.
            receiver[SelectionHandleInfoKey] =
                SelectionHandleInfo(Handle.Cursor, Offset(value), SelectionHandleAnchor.Middle, true)
            Unit
        }
        3 -> {
            // The captured Long is the frame time passed to the awaiter's frame callback.
            val awaiter = arg as BroadcastFrameClock.FrameAwaiter<Any?>
            // Fields are copied to locals so that the null checks and the later uses see the same
            // values; if either is null, nothing is resumed.
            val onFrame = awaiter.onFrame
            if (onFrame != null) {
                val continuation = awaiter.continuation
                if (continuation != null) {
                    // runCatching turns an exception from onFrame into a failed Result, so the
                    // waiting coroutine receives it instead of this caller.
                    continuation.resumeWith(runCatching { onFrame(value) })
                }
            }
            Unit
        }
        4 -> {
            val connection = arg as SQLiteConnection
            // Keeps rows whose last_enqueue_time is at or after the captured value and whose state
            // is 2, 3 or 5, with the newest first.
            val statement = connection.prepare(
                "SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC"
            )
            // try/finally closes the statement even when a column lookup, a converter or a row
            // read throws.
            try {
                statement.bindLong(1, value)
                // Each lookup throws if the column is absent from the result, so a table missing
                // any one of these columns fails before any row is read.
                val idColumn = getColumnIndexOrThrow(statement, "id")
                val stateColumn = getColumnIndexOrThrow(statement, "state")
                val workerClassNameColumn = getColumnIndexOrThrow(statement, "worker_class_name")
                val inputMergerClassNameColumn = getColumnIndexOrThrow(statement, "input_merger_class_name")
                val inputColumn = getColumnIndexOrThrow(statement, "input")
                val outputColumn = getColumnIndexOrThrow(statement, "output")
                val initialDelayColumn = getColumnIndexOrThrow(statement, "initial_delay")
                val intervalDurationColumn = getColumnIndexOrThrow(statement, "interval_duration")
                val flexDurationColumn = getColumnIndexOrThrow(statement, "flex_duration")
                val runAttemptCountColumn = getColumnIndexOrThrow(statement, "run_attempt_count")
                val backoffPolicyColumn = getColumnIndexOrThrow(statement, "backoff_policy")
                val backoffDelayDurationColumn = getColumnIndexOrThrow(statement, "backoff_delay_duration")
                val lastEnqueueTimeColumn = getColumnIndexOrThrow(statement, "last_enqueue_time")
                val minimumRetentionDurationColumn = getColumnIndexOrThrow(statement, "minimum_retention_duration")
                val scheduleRequestedAtColumn = getColumnIndexOrThrow(statement, "schedule_requested_at")
                val runInForegroundColumn = getColumnIndexOrThrow(statement, "run_in_foreground")
                val outOfQuotaPolicyColumn = getColumnIndexOrThrow(statement, "out_of_quota_policy")
                val periodCountColumn = getColumnIndexOrThrow(statement, "period_count")
                val generationColumn = getColumnIndexOrThrow(statement, "generation")
                val nextScheduleTimeOverrideColumn = getColumnIndexOrThrow(statement, "next_schedule_time_override")
                val nextScheduleTimeOverrideGenerationColumn =
                    getColumnIndexOrThrow(statement, "next_schedule_time_override_generation")
                val stopReasonColumn = getColumnIndexOrThrow(statement, "stop_reason")
                val traceTagColumn = getColumnIndexOrThrow(statement, "trace_tag")
                val backoffOnSystemInterruptionsColumn =
                    getColumnIndexOrThrow(statement, "backoff_on_system_interruptions")
                val requiredNetworkTypeColumn = getColumnIndexOrThrow(statement, "required_network_type")
                val requiredNetworkRequestColumn = getColumnIndexOrThrow(statement, "required_network_request")
                val requiresChargingColumn = getColumnIndexOrThrow(statement, "requires_charging")
                val requiresDeviceIdleColumn = getColumnIndexOrThrow(statement, "requires_device_idle")
                val requiresBatteryNotLowColumn = getColumnIndexOrThrow(statement, "requires_battery_not_low")
                val requiresStorageNotLowColumn = getColumnIndexOrThrow(statement, "requires_storage_not_low")
                val triggerContentUpdateDelayColumn = getColumnIndexOrThrow(statement, "trigger_content_update_delay")
                val triggerMaxContentDelayColumn = getColumnIndexOrThrow(statement, "trigger_max_content_delay")
                val contentUriTriggersColumn = getColumnIndexOrThrow(statement, "content_uri_triggers")
                val workSpecs = ArrayList<WorkSpec>()
                // step() returns false after the last row, so an empty result yields an empty
                // list.
                while (statement.step()) {
                    val id = statement.getText(idColumn)
                    // Integer columns are stored as Long and narrowed with toInt before the
                    // converters map them to enums.
                    val state = WorkTypeConverters.intToState(statement.getLong(stateColumn).toInt())
                    val workerClassName = statement.getText(workerClassNameColumn)
                    val inputMergerClassName = statement.getText(inputMergerClassNameColumn)
                    // Input and output are stored as blobs and rebuilt into Data objects.
                    val input = Data.fromByteArray(statement.getBlob(inputColumn))
                    val output = Data.fromByteArray(statement.getBlob(outputColumn))
                    val initialDelay = statement.getLong(initialDelayColumn)
                    val intervalDuration = statement.getLong(intervalDurationColumn)
                    val flexDuration = statement.getLong(flexDurationColumn)
                    val runAttemptCount = statement.getLong(runAttemptCountColumn).toInt()
                    val backoffPolicy =
                        WorkTypeConverters.intToBackoffPolicy(statement.getLong(backoffPolicyColumn).toInt())
                    val backoffDelayDuration = statement.getLong(backoffDelayDurationColumn)
                    val lastEnqueueTime = statement.getLong(lastEnqueueTimeColumn)
                    val minimumRetentionDuration = statement.getLong(minimumRetentionDurationColumn)
                    val scheduleRequestedAt = statement.getLong(scheduleRequestedAtColumn)
                    // Stored flags count as true for any nonzero value, so 1 gives true and 0
                    // gives false.
                    val runInForeground = statement.getLong(runInForegroundColumn).toInt() != 0
                    val outOfQuotaPolicy =
                        WorkTypeConverters.intToOutOfQuotaPolicy(statement.getLong(outOfQuotaPolicyColumn).toInt())
                    val periodCount = statement.getLong(periodCountColumn).toInt()
                    val generation = statement.getLong(generationColumn).toInt()
                    val nextScheduleTimeOverride = statement.getLong(nextScheduleTimeOverrideColumn)
                    val nextScheduleTimeOverrideGeneration =
                        statement.getLong(nextScheduleTimeOverrideGenerationColumn).toInt()
                    val stopReason = statement.getLong(stopReasonColumn).toInt()
                    // The nullable column is checked with isNull first, so a stored NULL becomes
                    // null rather than text.
                    val traceTag = if (statement.isNull(traceTagColumn)) null else statement.getText(traceTagColumn)
                    val backoffOnSystemInterruptionsValue = if (statement.isNull(backoffOnSystemInterruptionsColumn)) {
                        null
                    } else {
                        statement.getLong(backoffOnSystemInterruptionsColumn).toInt()
                    }
                    // A three-way value: NULL stays null, 0 becomes false, and any other number
                    // becomes true.
                    val backoffOnSystemInterruptions = backoffOnSystemInterruptionsValue?.let { it != 0 }
                    val requiredNetworkType =
                        WorkTypeConverters.intToNetworkType(statement.getLong(requiredNetworkTypeColumn).toInt())
                    val requiredNetworkRequest =
                        WorkTypeConverters.toNetworkRequest(statement.getBlob(requiredNetworkRequestColumn))
                    val requiresCharging = statement.getLong(requiresChargingColumn).toInt() != 0
                    val requiresDeviceIdle = statement.getLong(requiresDeviceIdleColumn).toInt() != 0
                    val requiresBatteryNotLow = statement.getLong(requiresBatteryNotLowColumn).toInt() != 0
                    val requiresStorageNotLow = statement.getLong(requiresStorageNotLowColumn).toInt() != 0
                    val triggerContentUpdateDelay = statement.getLong(triggerContentUpdateDelayColumn)
                    val triggerMaxContentDelay = statement.getLong(triggerMaxContentDelayColumn)
                    val contentUriTriggers =
                        WorkTypeConverters.byteArrayToSetOfTriggers(statement.getBlob(contentUriTriggersColumn))
                    // The constraint columns are gathered into one Constraints object because
                    // WorkSpec takes them as a single argument; the arguments are positional, so
                    // their order must match the constructor.
                    val constraints = Constraints(
                        requiredNetworkRequest,
                        requiredNetworkType,
                        requiresCharging,
                        requiresDeviceIdle,
                        requiresBatteryNotLow,
                        requiresStorageNotLow,
                        triggerContentUpdateDelay,
                        triggerMaxContentDelay,
                        contentUriTriggers,
                    )
                    // Positional arguments again: swapping two of the same type, such as the Long
                    // durations, would compile but store the wrong values.
                    workSpecs.add(
                        WorkSpec(
                            id,
                            state,
                            workerClassName,
                            inputMergerClassName,
                            input,
                            output,
                            initialDelay,
                            intervalDuration,
                            flexDuration,
                            constraints,
                            runAttemptCount,
                            backoffPolicy,
                            backoffDelayDuration,
                            lastEnqueueTime,
                            minimumRetentionDuration,
                            scheduleRequestedAt,
                            runInForeground,
                            outOfQuotaPolicy,
                            periodCount,
                            generation,
                            nextScheduleTimeOverride,
                            nextScheduleTimeOverrideGeneration,
                            stopReason,
                            traceTag,
                            backoffOnSystemInterruptions,
                        )
                    )
                }
                // The filled list is the result of invoke for this kind.
                workSpecs
            } finally {
                statement.close()
            }
        }
        else -> {
            (arg as MutablePreferences)[HeartBeatInfoStorage.GLOBAL] = value
            // Any other kind has stored the captured Long under the GLOBAL heartbeat key in the
            // given preferences, and this branch returns null.
            null
        }
    }
}

/** Two columns by three rows of small dots around the centre. */
private fun DrawScope.GridCanvas(dotColor: Color) {
    // Sizes are given in dp and converted to pixels, so the dot spacing scales with screen
    // density.
    val radius = 1.8f.dp.toPx()
    val columnStep = 3.5f.dp.toPx()
    val rowStep = 5.0f.dp.toPx()
    // Columns run over -1 and 1 only, and rows over -1, 0 and 1, which gives six dots. At a
    // density of 2 with the centre at (50, 50), columnStep is 7 px and rowStep is 10 px, so the
    // dots sit at x 43 and 57 and at y 40, 50 and 60.
    for (column in -1..1 step 2) {
        for (row in -1 until 2) {
            val dotCenter = Offset(column * columnStep + center.x, row * rowStep + center.y)
            drawCircle(dotColor, radius, dotCenter)
        }
    }
}

/** Draws the content, then the handle bitmap tinted with [rimColor]. */
private fun CacheDrawScope.HandlePuck(rimColor: Color): DrawResult {
    // The handle is sized from half the width, and the bitmap is made once per cache build,
    // outside the draw lambda, so each redraw reuses it.
    val radius = size.width / 2f
    val handle: ImageBitmap = createHandleImage(radius)
    // SrcIn keeps the bitmap's alpha but replaces its colour with rimColor.
    val tint = BlendModeColorFilter(rimColor, BlendMode.SrcIn)
    return onDrawWithContent {
        // The content is drawn first so that the handle lies on top of it.
        drawContent()
        // Moves the origin to x = radius, which is the horizontal centre of the top edge.
        translate(left = radius) {
            // Turned 45 degrees about that point, so the handle points up and stays within the width.
            rotate(degrees = 45f, pivot = Offset.Zero) {
                drawImage(handle, colorFilter = tint)
            }
        }
    }
}

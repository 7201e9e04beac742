/*
 * Handles a bucket tap on the canvas. at() launches fillNow on the scope, guarded by the filling
 * flag and the waiting queue. fillNow takes one snapshot of uiState and decodes sticker pictures.
 * On Dispatchers.Default it finds the tapped target and then the raster result. It then writes a
 * new fill or restyles into the shared uiState through compare-and-set loops. Work that arrives
 * mid-fill is drained by takeTurns once the fill ends, and then prepare() schedules the kept
 * pictures for release when idle or warms them. Outside production, each outcome prints one
 * diagnostic line.
 */
package app.pritanix.feature.canvas

import android.os.SystemClock
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.data.repository.RevisionCompatibilityRepositoryImpl
import app.pritanix.domain.drawing.DraftEdit
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.FillTarget
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.id
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.feature.live.LiveCanvasSessionAdapter
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The bucket's tap: finds what the tap hits, then paints a new region or recolours
 * the marks it found. Taps and other actions arriving while a fill runs wait their turn.
 */
internal class BucketFill(
    val uiState: MutableStateFlow<CanvasUiState>,
    val scope: CoroutineScope,
    val live: LiveCanvasSessionAdapter,
    val pictures: StickerPictures,
    val revisionCompatibility: RevisionCompatibilityRepositoryImpl,
    val environment: AppEnvironment?,
    val usage: CanvasUsage,
    val authorUserId: () -> String,
    val authorDeviceId: () -> String,
    val persist: () -> Unit,
    val feedback: Feedback,
) {
    /**
     * True from the moment at() accepts a tap until its finally block; while true, at() and
     * inTurn() queue their work and takeTurns() stops draining.
     */
    var filling = false
    /**
     * Job that releases the kept pictures when idle; a new fill cancels it so the pictures stay
     * available, and prepare() launches a fresh one.
     */
    var letGo: Job? = null

    /** Work that arrived while a fill was running, run in order once it ends. */
    val waiting = ArrayDeque<() -> Unit>()

    /** Pictures kept between fills. */
    val kept = FillRaster.Pictures()

    /**
     * Last positive tolerance seen; a tap with zero or negative tolerance reuses it, so at(p, 0f,
     * c) after at(p, 0.05f, c) fills with 0.05.
     */
    var tolerance = 0.01f

    fun at(point: NormalizedPoint, toleranceNow: Float, argb: Int) {
        if (toleranceNow > 0f) tolerance = toleranceNow
        // A tap while posting is dropped, not queued.
        if (uiState.value.posting) return
        if (filling) {
            // The queued call re-enters at(), so it checks posting and filling again when its turn
            // comes.
            waiting.addLast { at(point, toleranceNow, argb) }
            return
        }
        // Set before launching so taps that arrive before the coroutine starts are already queued.
        filling = true
        letGo?.cancel()
        scope.launch {
            try {
                // Uses the field rather than toleranceNow, which is why non-positive values fall
                // back to the earlier tolerance.
                fillNow(point, tolerance, argb, 2)
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown so the scope sees it; the finally block still runs.
                throw cancelled
            } catch (error: Throwable) {
                // A failed fill lets go of its pictures, even while being cancelled.
                withContext(NonCancellable + Dispatchers.Default) { releaseHeavyState() }
                println("NibiFill: ${error.javaClass.simpleName} filling")
            } finally {
                // Queued work runs only while the scope still lives; otherwise it is dropped.
                filling = false
                // filling must be false before takeTurns(), whose loop only runs while no fill is
                // active.
                if (currentCoroutineContext().isActive) takeTurns() else waiting.clear()
                // If a queued tap started a new fill, filling is true again and prepare() does
                // nothing.
                prepare()
            }
        }
    }

    /** Lets go of the kept pictures. */
    fun releaseHeavyState() = kept.release()

    /** Runs one fill. When the stack changed while the raster work ran, the fill is
     * recomputed, at most [passes] more times. */
    suspend fun fillNow(point: NormalizedPoint, toleranceFraction: Float, argb: Int, passes: Int) {
        val begun = SystemClock.uptimeMillis()
        // Target, result and the later staleness check all measure against this one snapshot.
        val stateEarly = uiState.value
        val stack = stackOf(stateEarly)
        val canvas = stateEarly.draft.background.aspectRatio
        val drawn = stateEarly.draft.pending.map { it.strokeId } +
            stateEarly.draft.pendingFills.map { it.fillId }
        // Ids of pending strokes and fills that are not yet sealed, treated as the user's own
        // unsubmitted work.
        val ours = drawn.filterNot { it in stateEarly.draft.sealed }.toSet()
        // Ids already committed in the draft or carried by settled and queued batches.
        val submitted = (
            stateEarly.draft.committed.map { it.strokeId } +
                stateEarly.draft.committedFills.map { it.fillId } +
                (stateEarly.settled + stateEarly.queued).flatMap {
                    it.strokes.map { stroke -> stroke.strokeId } + it.fills.map { fill -> fill.fillId }
                }
            ).toSet()
        val stickers = stack.filterIsInstance<Mark.Image>().map { it.sticker }
        pictures.decode(stickers, stateEarly.stickerPaths)
        // A snapshot of the decoded pictures, so the background work reads a fixed map.
        val decoded = pictures.decoded.toMap()
        val target = withContext(Dispatchers.Default) {
            computeTarget(
                stack = stack,
                tapPoint = point,
                canvas = canvas,
                toleranceFraction = toleranceFraction,
                ownPending = ours,
                submitted = submitted,
                circulationPictures = decoded,
            )
        }
        val collected = SystemClock.uptimeMillis()

        // A note's conversation takes precedence; with neither id, sealFloor stays null and prints
        // as unknown.
        val conversationId = stateEarly.note?.conversationId ?: stateEarly.conversationId
        val sealFloor = conversationId?.let {
            revisionCompatibility.usableFloor(it, System.currentTimeMillis())
        }
        // Only stroke and fill targets carry a current colour; for a new region this is null and
        // the same-colour check is skipped.
        val sourceARGB = when (target) {
            is FillTarget.Stroke -> target.currentArgb
            is FillTarget.Fill -> target.currentArgb
            else -> null
        }
        if (target == FillTarget.NoTarget) {
            fillDiagnostic(stateEarly, point, sealFloor, target, argb, "NO_TARGET", "")
            return
        }
        if (target == FillTarget.Ambiguous) {
            fillDiagnostic(stateEarly, point, sealFloor, target, argb, "AMBIGUOUS_TARGET", "")
            return
        }
        // Tapping a red stroke with red ends here without computing any raster.
        if (sourceARGB != null && sourceARGB == argb) {
            fillDiagnostic(stateEarly, point, sealFloor, target, argb, "NO_OP", "reason=same-rgba")
            return
        }

        // Receives kept, so pictures built here can serve later fills until released.
        val made = withContext(Dispatchers.Default) {
            computeResult(
                stack = stack,
                canvas = canvas,
                stateNow = stateEarly,
                tapPoint = point,
                target = target,
                resultARGB = argb,
                kept = kept,
                toleranceFraction = toleranceFraction,
                ownPending = ours,
                submitted = submitted,
            )
        }
        val pictureTicks = SystemClock.uptimeMillis()
        if (passes > 0) {
            // Compares the id lists in order, so a reordering also counts as a change.
            val settled = stackOf(uiState.value).map { it.id }
            // Recompute when the marks changed while the raster work ran, so the result never
            // applies to a stale stack. at() passes 2, so a tap is computed at most three times. With
            // passes at 0 the last result is applied whatever the stack is by then.
            if (settled != stack.map { it.id }) return fillNow(point, toleranceFraction, argb, passes - 1)
        }
        when (made) {
            is FillRaster.RegionResult.Created -> {
                val region = made.fill
                // Retries with fresh state when another writer changed uiState between read and
                // compare-and-set; the region itself is not recomputed.
                while (true) {
                    val state = uiState.value
                    val before = state.draft
                    // Stamps the live session and room only when the draft has nothing pending.
                    val occupied = withOccasion(before)
                    val paint = occupied.closeErase().added(Mark.Fill(region))
                    if (uiState.compareAndSet(state, state.copy(draft = paint))) {
                        feedback.play(Cue.FILLED)
                        persist()
                        // Shares the change only after the write succeeded, comparing the draft
                        // before and after.
                        MaskEdge.sharePendingChange(live, before, paint)
                        val invalid = if (region.paintsOver) "PAINT_OVER" else "CREATE_FILL"
                        // Counts set bits across the coverage bytes; and(0xFF) stops sign
                        // extension, so byte -1 counts 8 and 0x0F counts 4.
                        val pixels = region.coverage.sumOf { it.toInt().and(0xFF).countOneBits() }
                        val ended = SystemClock.uptimeMillis()
                        val trace = "cells=$pixels ms=target:${collected - begun},flood:" +
                            "${pictureTicks - collected},total:${ended - begun} " +
                            "stages=${CutAlign.stages.toString().trim().replace(' ', ',')}"
                        fillDiagnostic(stateEarly, point, sealFloor, target, argb, invalid, trace)
                        return
                    }
                }
            }
            is FillRaster.RegionResult.Recolor -> {
                usage.recorder.count("fill_recolours")
                // Without a source colour no recolour is attempted and nothing is printed.
                if (sourceARGB != null) recolor(sourceARGB, argb, sealFloor, listOf(made.id))
            }
            is FillRaster.RegionResult.RecolorMany -> {
                usage.recorder.count("fill_recolours")
                if (sourceARGB != null) recolor(sourceARGB, argb, sealFloor, made.ids)
            }
            // A raster pass that changed nothing is reported as NO_TARGET with a reason.
            FillRaster.RegionResult.Unchanged -> fillDiagnostic(
                stateEarly,
                point,
                sealFloor,
                target,
                argb,
                "NO_TARGET",
                "reason=unchanged",
            )
        }
    }

    /** Runs [function] now, or after the running fill and the work queued before it. */
    fun inTurn(function: () -> Unit) {
        // Queued work runs from takeTurns() in arrival order, after taps queued earlier.
        if (filling) {
            waiting.addLast(function)
            return
        }
        function()
    }

    /**
     * Does nothing while a fill is running, so pictures in use are neither released nor rewarmed.
     */
    fun prepare() {
        if (!filling) {
            letGo?.cancel()
            // Replaces any previous release job, so only one waits at a time.
            letGo = scope.launch { kept.releaseWhenIdle() }
            val value = uiState.value
            // Warming needs GPU pictures and is skipped while posting; it uses the stack as it
            // stands now.
            if (kept.gpu != null && !value.posting) {
                scope.launch(Dispatchers.Default) { kept.warm(stackOf(value)) }
            }
        }
    }

    /** Restyles every id to [argb]; several restyles are grouped into one undo step. */
    fun recolor(
        sourceARGB: Int,
        argb: Int,
        sealFloor: Int?,
        ids: List<String>,
    ) {
        // Every line printed from recolor carries the number of targets.
        fun diagnose(state: CanvasUiState, invalid: String, trace: String) {
            fillDiagnostic(state, null, sealFloor, null, argb, invalid, "targets=${ids.size} $trace")
        }

        // Diagnostics use the state from before the restyles.
        val now = uiState.value
        if (sourceARGB == argb) {
            diagnose(now, "NO_OP", "reason=same-rgba")
            return
        }
        while (true) {
            val state = uiState.value
            var paint = state.draft
            // Kept for grouping the new undo entries, for the no-op test and for sharing the
            // change.
            val base = paint
            for (id in ids) {
                paint = withOccasion(paint)
                val restyle = StyleEdit(
                    colorArgb = argb,
                    editId = UUID.randomUUID().toString(),
                    authorUserId = authorUserId(),
                    authorDeviceId = authorDeviceId(),
                    targetId = id,
                )
                paint = paint.closeErase().added(Mark.Restyle(restyle))
            }
            // With three ids each adding one undo entry, added is 3 and those entries become one
            // Grouped entry, so one undo reverts all three; a single restyle is left ungrouped.
            val added = paint.undoLog.size - base.undoLog.size
            if (added >= 2 && paint.undoLog.size >= added) {
                val edits = paint.undoLog.takeLast(added)
                // Grouping only happens when every new entry is an Added or Changed edit.
                if (edits.all { it is DraftEdit.Added || it is DraftEdit.Changed }) {
                    paint = paint.copy(
                        undoLog = paint.undoLog.dropLast(added) + DraftEdit.Grouped(edits),
                    )
                }
            }
            if (uiState.compareAndSet(state, state.copy(draft = paint))) {
                // The write has already happened here, so an unchanged draft is only reported, not
                // rolled back.
                if (paint == base) {
                    diagnose(now, "NO_OP", "")
                    return
                }
                feedback.play(Cue.FILLED)
                persist()
                MaskEdge.sharePendingChange(live, base, paint)
                diagnose(now, "RECOLOR", "first=${ids.first()}")
                return
            }
        }
    }

    /** Prints one line about a fill outside production builds. */
    fun fillDiagnostic(
        state: CanvasUiState,
        point: NormalizedPoint?,
        sealFloor: Int?,
        target: FillTarget?,
        oldARGB: Int,
        invalid: String,
        trace: String,
    ) {
        // Production builds print nothing.
        if (environment?.id == AppEnvironmentId.PRODUCTION) return
        val grid = point?.let {
            val ratio = state.draft.background.aspectRatio.ratio
            // The grid's long side has 1536 cells.
            val stack = if (ratio >= 1f) 1536 to (1536f / ratio).roundToInt().coerceAtLeast(1)
            else (1536f * ratio).roundToInt().coerceAtLeast(1) to 1536
            "${(it.x * stack.first).toInt()},${(it.y * stack.second).toInt()}"
        }
        val targetSource = when (target) {
            is FillTarget.Stroke -> "STROKE"
            is FillTarget.Fill -> "FILL"
            FillTarget.NewRegion -> "NEW_REGION"
            FillTarget.NoTarget -> "NO_TARGET"
            FillTarget.Ambiguous -> "AMBIGUOUS"
            null -> null
        }
        val fields = buildList {
            add("floor=${sealFloor ?: "unknown"}")
            grid?.let { add("grid=$it") }
            targetSource?.let { add("target=$it") }
            // Prints the colour it is given as eight hex digits, so 0xFF00FF00 becomes ff00ff00.
            add("rgba=%08x".format(oldARGB))
            add("result=$invalid")
            // A blank trace adds no field.
            trace.takeIf { it.isNotBlank() }?.let(::add)
        }
        println("NibiFill: ${fields.joinToString(" ")}")
    }

    /** Runs queued work until a fill starts again or nothing is left. */
    fun takeTurns() {
        // Stops as soon as a queued function starts a new fill; the rest waits for that fill's
        // finally block.
        while (!filling) {
            val function = waiting.removeFirstOrNull() ?: break
            function()
        }
    }

    /** A draft with nothing pending takes the current live session and room. */
    fun withOccasion(draft: DrawingDraft): DrawingDraft {
        // Redoable history also counts as pending here, so a draft with redo steps keeps its
        // session and room.
        if (draft.pending.isEmpty() && draft.pendingStickers.isEmpty() && draft.pendingFills.isEmpty() &&
            draft.pendingStyles.isEmpty() && draft.redoable.isEmpty()
        ) {
            return draft.copy(
                liveSessionId = live.sessionId.value,
                roomId = live.roomId.value,
            )
        }
        return draft
    }

    companion object {
        /** Every mark on the canvas in drawing order, strokes still in progress last. */
        @JvmStatic
        fun stackOf(stateNow: CanvasUiState): List<Mark> {
            val draft = stateNow.draft
            // Marks the draft still holds locally, whose ids take precedence over the local marks
            // below.
            val drawn = marksOf(draft.pending, draft.pendingStickers, draft.edits, draft.pendingFills, draft.pendingStyles)
            val ids = drawn.map { it.id }.toHashSet()
            // Local marks that the draft already holds are dropped so no id appears twice.
            val local = MaskEdge.localMarks(stateNow).filterNot { it.id in ids }
            // Local marks come first, then the draft's marks and finished live marks in
            // markOrder's sorting, with remote strokes still in progress last.
            val settled = local + stateNow.markOrder.sorted(ArrayList(drawn + stateNow.liveFinishedMarks))
            return settled + stateNow.remote.inProgress.map(Mark::Ink)
        }
    }
}

/*
 * Runs one of eleven coroutine jobs for CanvasViewModel against a single note id, with classId
 * choosing the job. The jobs load the cached note and publish it as opened, clear drafts and
 * previews, and hand work to the outbox, comments and revision-compatibility IO dispatchers.
 * Others wait for a live edit to end, or collect pending-revision and note-update flows. create
 * copies the instance with the same fields, invoke starts that copy, and invokeSuspend runs runJob
 * once, using label to tell the first start from the later resumption.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.pritanix.feature.canvas

import androidx.room.`RoomDatabase$performClear$1$1`
import androidx.room.coroutines.FlowUtil

import app.pritanix.`MainActivity$onCreate$2$1$1$3$1$1$2$1`
import app.pritanix.`MainViewModel$2$1`
import app.pritanix.data.identity.`SessionStore$installationId$3`
import app.pritanix.data.identity.`SessionStore$special$$inlined$map$1$2`
import app.pritanix.domain.analytics.UsageHistogram
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.home.`HomeLayoutKt$$ExternalSyntheticLambda4`
import app.pritanix.domain.note.Note

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** CanvasViewModel が起動するジョブの本体。classId でどのジョブを走らせるかを切り替える。 */
class `CanvasViewModel$loadNote$2`(
    val viewModel: CanvasViewModel,
    val noteId: String,
    completion: Continuation<Any?>?,
    val classId: Byte,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * False until invokeSuspend has started runJob; once true, the next invokeSuspend call is
     * treated as the resumption after runJob completed.
     */
    var label = false

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        // Each branch keeps the caller's classId, except that values outside 0 to 9 become 10,
        // which still reaches the else branch of runJob; value is ignored because runJob takes no
        // scope.
        return when (classId.toInt()) {
            0 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 0)
            1 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 1)
            2 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 2)
            3 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 3)
            4 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 4)
            5 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 5)
            6 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 6)
            7 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 7)
            8 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 8)
            9 -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 9)
            else -> `CanvasViewModel$loadNote$2`(viewModel, noteId, continuation, 10)
        }
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        // Runs on a fresh copy from create, so this instance's label is never changed by invoke.
        return (create(p1, p2) as `CanvasViewModel$loadNote$2`).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        if (label) {
            // 中断していた本体の完了で再開された
            return result.getOrThrow()
        }
        // A failure passed in at the first start is rethrown before any job work begins.
        result.getOrThrow()
        label = true
        val job: suspend () -> Unit = { runJob() }
        // This object is runJob's continuation: if runJob suspends, the suspension marker is
        // returned, and its completion later re-enters invokeSuspend with label already true.
        return job.startCoroutineUninterceptedOrReturn(this)
    }

    private suspend fun runJob() {
        when (classId.toInt()) {
            // loadNote 本体。キャッシュ済みのノートを読み、開いたノートとして流す
            0 -> {
                val result = viewModel.noteRepository.cachedNote(noteId)
                // A failed lookup, a non-Note value or a null note ends the job without touching
                // openedNoteFlow.
                val note = (result as? AppResult.Success<*>)?.value as Note? ?: return
                val currentSequence = note.currentSequence
                val live = note.live
                // ライブ編集中でなく、版を持つノートを開いたときだけ計測する
                if (live == null && currentSequence > 0) {
                    val usage = viewModel.usage
                    val updatedAt = note.updatedAt
                    usage.recorder.count("notes_opened")
                    // Whole seconds since the last update, for example now 125000 ms and updatedAt
                    // 5000 ms gives 120; a zero updatedAt or a negative result skips the
                    // histogram, but the open is still counted.
                    val seconds = (usage.now() - updatedAt) / 1000L
                    if (updatedAt > 0L && seconds >= 0L) {
                        usage.recorder.observe(UsageHistogram.OPEN_DELAY_SECONDS, seconds)
                    }
                }
                // The flag repeats the measuring condition, for example no live state and
                // currentSequence 3 gives (noteId, true).
                viewModel.openedNoteFlow.value = Pair(noteId, live == null && currentSequence > 0)
            }
            1 -> {
                val comments = viewModel.comments
                // With no comments object the job ends at once and does nothing.
                if (comments != null) {
                    withContext(
                        comments.io,
                        `CanvasViewModel$discardDraft$2`(comments, noteId, null, 1) as suspend CoroutineScope.() -> Any?,
                    )
                }
            }
            // Runs in the caller's context, with no dispatcher switch.
            2 -> viewModel.previews.clearDraft(noteId)
            3 -> {
                val outbox = viewModel.outbox
                // The job waits on outbox.io until this block returns.
                withContext(
                    outbox.io,
                    `MainActivity$onCreate$2$1$1$3$1$1$2$1`(outbox, noteId, null, 26) as suspend CoroutineScope.() -> Any?,
                )
            }
            // このノートのライブ編集が終わるのを待ってから後始末する
            4 -> {
                // Suspends until ended emits a value the noteId-based predicate accepts, so
                // liveNoteEnded runs only after that emission and at most once.
                viewModel.liveNotes.ended.first(
                    `SessionStore$installationId$3`(noteId, null, 8) as suspend (Any?) -> Boolean,
                )
                viewModel.liveNoteEnded(noteId)
            }
            5 -> viewModel.showOpeningPreview(noteId)
            // pending_revisions テーブルの変化を購読する
            6 -> {
                val outbox = viewModel.outbox
                val dao = outbox.dao
                // The flow emits again whenever the pending_revisions table is invalidated.
                val revisions: Flow<Any?> = FlowUtil.createFlow(
                    dao.__db,
                    arrayOf("pending_revisions"),
                    `HomeLayoutKt$$ExternalSyntheticLambda4`(noteId, 15),
                )
                val collector = `CanvasViewModel$3$2`(viewModel, 12)
                val mapped = `SessionStore$special$$inlined$map$1$2`(collector, 27)
                // collect does not return while the flow keeps emitting, so this job lasts until
                // its coroutine is cancelled.
                revisions.collect(`MainViewModel$2$1`(mapped, dao, 11) as FlowCollector<Any?>)
            }
            // StateFlow の購読は終わらない
            7 -> viewModel.noteUpdates.updates.collect(
                `MainViewModel$2$1`(noteId, viewModel, 15) as FlowCollector<Any?>,
            )
            8 -> {
                val comments = viewModel.comments
                // Behaves the same as case 1.
                if (comments != null) {
                    withContext(
                        comments.io,
                        `CanvasViewModel$discardDraft$2`(comments, noteId, null, 1) as suspend CoroutineScope.() -> Any?,
                    )
                }
            }
            9 -> {
                val revisionCompatibility = viewModel.revisionCompatibility
                // The job ends when the block on revisionCompatibility.io returns.
                withContext(
                    revisionCompatibility.io,
                    `RoomDatabase$performClear$1$1`(noteId, revisionCompatibility, null, 21) as suspend CoroutineScope.() -> Any?,
                )
            }
            else -> {
                val outbox = viewModel.outbox
                // Reached by any classId above 9, as create maps those to 10.
                withContext(
                    outbox.io,
                    `BucketFill$at$2`(outbox, noteId, null, 1) as suspend CoroutineScope.() -> Any?,
                )
            }
        }
    }
}

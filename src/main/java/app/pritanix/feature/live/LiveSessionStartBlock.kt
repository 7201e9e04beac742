/*
 * Runs one of three suspend jobs picked by classId: running a live link and recording its failure,
 * checking and storing a comment, or sending an offer to a live member. The secondary constructors
 * fill shared private slots, and the offer job puts its member, session and configuration into the
 * id slots. create builds a fresh copy for the same job, and invoke starts that copy.
 * invokeSuspend works in two passes: the first pass sets label and starts the awaited call, and a
 * later call with that call's result finishes the job. Slot contents must match classId, or the
 * casts in create and invokeSuspend throw.
 */
package app.pritanix.feature.live

import androidx.room.withTransaction
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.data.repository.`CommentRepositoryImpl$compose$2$2$1`
import app.pritanix.domain.comment.CommentRejection
import app.pritanix.domain.comment.ComposeResult
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveSession
import java.text.BreakIterator
import kotlin.Result
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/**
 * Suspend block shared by three call sites, chosen by [classId]:
 * 0 runs the live link and records a failure, 1 validates and stores a
 * comment, any other value sends an offer to a member.
 */
internal class LiveSessionStartBlock private constructor(
    private val classId: Int,
    private val controller: LiveSessionController?,
    private val noteId: String,
    private val relayOnly: Boolean,
    private val localDeviceId: Any?,
    private val localUserId: Any?,
    private val sessionId: Any?,
    private val conversationId: String,
    private val impl: CommentRepositoryImpl?,
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * This is the offer job (classId 2). The configuration goes into the localUserId slot, the
     * member into sessionId and the session into localDeviceId, and invokeSuspend casts each back
     * from that same slot.
     */
    constructor(
        configuration: IceConfiguration,
        member: LiveMember,
        session: LiveSession,
        controller: LiveSessionController,
        conversationId: String,
        noteId: String,
        continuation: Continuation<Any?>?,
        scope: CoroutineScope?,
        relayOnly: Boolean,
    ) : this(2, controller, noteId, relayOnly, session, configuration, member, conversationId, null, continuation) {
        // The scope is kept on the instance because create copies this job with its own stored
        // scope rather than the value it is given.
        this.scope = scope
    }

    /**
     * This is the comment job (classId 1). The comment text travels in conversationId, and
     * invokeSuspend validates that field as the text.
     */
    constructor(
        impl: CommentRepositoryImpl,
        conversationId: String,
        noteId: String,
        sessionId: String,
        localDeviceId: String,
        localUserId: String,
        continuation: Continuation<Any?>?,
        relayOnly: Boolean,
    ) : this(1, null, noteId, relayOnly, localDeviceId, localUserId, sessionId, conversationId, impl, continuation)

    /**
     * This is the live link job (classId 0). Here relayOnly comes before the continuation, the
     * reverse of the comment constructor's order.
     */
    constructor(
        controller: LiveSessionController,
        conversationId: String,
        noteId: String,
        sessionId: String,
        localDeviceId: String,
        localUserId: String,
        relayOnly: Boolean,
        continuation: Continuation<Any?>?,
    ) : this(0, controller, noteId, relayOnly, localDeviceId, localUserId, sessionId, conversationId, null, continuation)

    /**
     * Rebuilds this job from the current slots, passing each value back through its constructor's
     * parameter order. For jobs 0 and 1, value becomes the scope only if it is a CoroutineScope.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (classId) {
            0 -> LiveSessionStartBlock(
                controller!!, conversationId, noteId,
                sessionId as String, localDeviceId as String, localUserId as String,
                relayOnly, continuation,
            ).also { it.scope = value as? CoroutineScope }

            1 -> LiveSessionStartBlock(
                impl!!, conversationId, noteId,
                sessionId as String, localDeviceId as String, localUserId as String,
                continuation, relayOnly,
            ).also { it.scope = value as? CoroutineScope }

            // This variant keeps its own captured scope instead of the one passed in
            else -> LiveSessionStartBlock(
                localUserId as IceConfiguration,
                sessionId as LiveMember,
                localDeviceId as LiveSession,
                controller!!,
                conversationId,
                noteId,
                continuation,
                scope,
                relayOnly,
            )
        } as Continuation<Unit>
    }

    /**
     * The copy's first pass runs at once with a successful Unit. The caller gets either
     * COROUTINE_SUSPENDED or the job's final value.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? =
        (create(p1, p2) as LiveSessionStartBlock).invokeSuspend(Result.success(Unit))
    /**
     * False until the awaited call is started. When true, invokeSuspend reads result as that
     * call's outcome instead of starting the job again.
     */
    var label: Boolean = false
    var scope: CoroutineScope? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (classId) {
            0 -> {
                val liveController = controller!!
                // A failed result on resume and an exception thrown directly by run on the first
                // pass both end up in failure.
                val failure: Throwable? = if (label) {
                    try {
                        result.getOrThrow()
                        null
                    } catch (e: Throwable) {
                        e
                    }
                } else {
                    result.getOrThrow()
                    val ourSessionId = sessionId as String
                    val deviceId = localDeviceId as String
                    val userId = localUserId as String
                    try {
                        scope = null
                        label = true
                        if (liveController.run(conversationId, noteId, ourSessionId, deviceId, userId, relayOnly, null, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        null
                    } catch (e: Throwable) {
                        e
                    }
                }
                // The failure is logged with its message, or with the class name if the message is
                // null. It is also counted as live_link_failed, and diagnostics are set to
                // ConnectionState.FAILED. A success returns Unit with no side effects.
                if (failure != null) {
                    liveController.log("failed: ${failure.message ?: failure::class.simpleName}")
                    liveController.usage.count("live_link_failed")
                    liveController._diagnostics.update { it.copy(ConnectionState.FAILED) }
                }
                return Unit
            }

            1 -> {
                val repository = impl!!
                val outcome: Result<ComposeResult> = if (label) {
                    try {
                        Result.success(result.getOrThrow() as ComposeResult)
                    } catch (e: Throwable) {
                        Result.failure(e)
                    }
                } else {
                    result.getOrThrow()
                    val text = conversationId
                    // The checks run in this order: blank text, more than 8192 UTF-8 bytes, then
                    // more than 280 characters. The first match returns Rejected before the
                    // database is touched. For example, 300 ASCII letters are 300 bytes and pass
                    // the byte check, but the count of 300 exceeds 280, giving TOO_LONG.
                    val rejection: CommentRejection? = if (text.isBlank()) {
                        CommentRejection.BLANK
                    } else if (text.toByteArray(Charsets.UTF_8).size > 8192) {
                        CommentRejection.TOO_LONG
                    } else {
                        // Length is counted in user-perceived characters
                        val characters = BreakIterator.getCharacterInstance()
                        characters.setText(text)
                        var count = 0
                        // Each next() moves past one grapheme boundary. So "e" followed by a
                        // combining accent counts as 1, and so does an emoji made of several code
                        // points.
                        while (characters.next() != BreakIterator.DONE) {
                            count++
                        }
                        if (count > 280) CommentRejection.TOO_LONG else null
                    }
                    if (rejection != null) {
                        return ComposeResult.Rejected(rejection)
                    }
                    val ourSessionId = sessionId as String
                    val deviceId = localDeviceId as String
                    val userId = localUserId as String
                    try {
                        val database: NibiDatabase = repository.database
                        val transaction = `CommentRepositoryImpl$compose$2$2$1`(
                            repository, noteId, conversationId, ourSessionId, deviceId, userId, null, relayOnly,
                        )
                        // label is set before the transaction starts, so a resume takes the branch
                        // that reads the stored result.
                        label = true
                        // The transaction body runs inside Room's withTransaction with this block
                        // as its continuation. If it suspends, the ComposeResult arrives later as
                        // result.
                        val stored = suspend { database.withTransaction(transaction as suspend () -> Any?) }
                            .startCoroutineUninterceptedOrReturn(this)
                        if (stored === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        Result.success(stored as ComposeResult)
                    } catch (e: Throwable) {
                        Result.failure(e)
                    }
                }
                // scheduleSend runs only for a Sent outcome when relayOnly is true. Rejected and
                // StorageFailed outcomes never schedule.
                if (outcome.getOrNull() is ComposeResult.Sent && relayOnly) {
                    try {
                        repository.scheduler.scheduleSend()
                    } catch (e: Throwable) {
                        // A failed schedule does not change the stored result
                    }
                }
                // Any storage exception, whether thrown on the first pass or delivered on resume,
                // is returned as StorageFailed instead of being rethrown.
                return if (outcome.exceptionOrNull() != null) ComposeResult.StorageFailed else outcome.getOrThrow()
            }

            else -> {
                // On resume, getOrThrow passes a failure from offerTo straight to the caller.
                // Unlike job 0, nothing is logged or counted.
                if (label) {
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val liveController = controller!!
                    val member = sessionId as LiveMember
                    val session = localDeviceId as LiveSession
                    val configuration = localUserId as IceConfiguration
                    label = true
                    // offerTo gets this block as its continuation, so its result comes back
                    // through invokeSuspend with label already true.
                    if (liveController.offerTo(member, session, conversationId, noteId, configuration, relayOnly, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
        }
    }
}

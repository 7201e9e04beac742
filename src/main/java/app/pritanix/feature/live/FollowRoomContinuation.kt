/*
 * Holds the locals of a suspended followRoom call in fields: the session, atomic flag and
 * reference, callback and the two Ref holders. On resumption it stores the delivered value in
 * result, marks label, and re-enters followRoom with null arguments and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.feature.live

import app.pritanix.domain.live.LiveSession

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/** Suspension state of [LiveSessionController.followRoom]. */
class FollowRoomContinuation(
    @JvmField val controller: LiveSessionController,
    completion: ContinuationImpl,
) : kotlin.coroutines.jvm.internal.ContinuationImpl(completion) {
    @JvmField var session: LiveSession? = null
    @JvmField var flag: AtomicBoolean? = null
    @JvmField var reference: AtomicReference<Any?>? = null
    @JvmField var callback: Function2<Any?, Any?, Any?>? = null
    @JvmField var longRef: Ref.LongRef? = null
    @JvmField var objectRef: Ref.ObjectRef<Any?>? = null
    @JvmField var label: kotlin.Int = 0

    @JvmField var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, so the lower bits survive: a label
        // of 3 becomes -2147483645.
        label = label or Integer.MIN_VALUE

        return controller.followRoom(null, null, null, null, this)
    }
}

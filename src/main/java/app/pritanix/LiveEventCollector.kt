/*
 * Receives flow values and routes each one by emitType to one of four handlers: the invite
 * coordinator's drawing flag, a nullable-string callback, the conversation view model's visible
 * note order, or the live session controller's network handling. Each call casts both the target
 * and the value to the types its branch expects. Equality and hashing use a function reference
 * built from the same target and emitType, so collectors are compared through that reference
 * rather than by identity.
 */
package app.pritanix

import app.pritanix.data.push.LiveInviteCoordinator
import app.pritanix.domain.live.NetworkChange
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.live.LiveSessionController
import com.android.billingclient.api.`zzbn$$ExternalSyntheticOutline0`
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

class LiveEventCollector(
    private val target: Any,
    private val emitType: Byte,
) : FlowCollector<Any>, FunctionAdapter {
    override suspend fun emit(value: Any) {
        when (emitType) {
            0.toByte() -> {
                (target as LiveInviteCoordinator).setDrawing(value as Boolean)
                return
            }
            1.toByte() -> {
                (target as (String?) -> Unit).invoke(value as String?)
                return
            }
            2.toByte() -> {
                val order = value as List<String>
                val model = target as ConversationViewModel
                // List equality checks elements in order, so re-emitting ["a","b"] does nothing,
                // while ["b","a"] stores the new order and reloads previews.
                if (model.visibleNoteOrder != order) {
                    model.visibleNoteOrder = order
                    // Previews are rebuilt from the notes in the current UI state, after the new
                    // order has been stored.
                    model.loadPreviews(model._uiState.value.notes)
                }
                return
            }
            else -> {
                val change = value as NetworkChange
                val controller = target as LiveSessionController
                // A lost connection is only logged; links and retries are left as they are.
                if (!change.connected) {
                    controller.log("network lost")
                } else {
                    controller.log("network changed")
                    // On every connected change, the signaling connections are reset before any
                    // link is handled.
                    controller.signaling.resetConnections()
                    // With no links, any pending retry job is cancelled and cleared, so
                    // retryEnsureSoon(true) can schedule a fresh one before the room is kicked.
                    if (controller.links.isEmpty()) {
                        controller.retryJob?.cancel()
                        controller.retryJob = null
                        controller.retryEnsureSoon(true)
                        controller.roomKick.trySend(Unit)
                    } else {
                        controller.roomKick.trySend(Unit)
                        // The context is read once for the whole loop; when it is null, every link
                        // goes through reconnect instead.
                        val local = controller.reconnectContext
                        for (link in controller.links.values) {
                            // Renegotiation needs both a context and an open channel on that link;
                            // a link that misses either one is reconnected.
                            if (local != null && link.connection.channelIsOpen()) {
                                link.restarted = true
                                // The link is marked as restarted and its last-seen time is set to
                                // now before renegotiation starts.
                                link.lastSeenMillis = System.currentTimeMillis()
                                `zzbn$$ExternalSyntheticOutline0`.m(
                                    link.peer.deviceId,
                                    8,
                                    "network changed; renegotiating with ",
                                    controller,
                                )
                                // Each renegotiation runs in its own coroutine in sessionScope, so
                                // the loop goes on to the next link without waiting.
                                controller.sessionScope.launch { controller.renegotiate(link, local) }
                            } else {
                                controller.reconnect(link)
                            }
                        }
                    }
                }
                return
            }
        }
    }

    // Equality and hashing follow the wrapped function reference.
    override fun equals(other: Any?): Boolean {
        // The other object must be both a collector and a function adapter, and its delegate must
        // equal this one's.
        return other is FlowCollector<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Builds a new reference on each call, naming the member that the emit branch with the same
     * emitType calls.
     */
    override fun getFunctionDelegate(): Function<*> {
        return when (emitType) {
            0.toByte() -> AdaptedFunctionReference(
                2, target, LiveInviteCoordinator::class.java,
                "setDrawing", "setDrawing(Z)V", 4,
            )
            1.toByte() -> FunctionReferenceImpl(
                2, target, Intrinsics.Kotlin::class.java, "suspendConversion0",
                "invokeSuspend\$suspendConversion0(Lkotlin/jvm/functions/Function1;Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                0,
            )
            2.toByte() -> AdaptedFunctionReference(
                2, target, ConversationViewModel::class.java,
                "setVisibleNoteIds", "setVisibleNoteIds(Ljava/util/List;)V", 4,
            )
            else -> AdaptedFunctionReference(
                2, target, LiveSessionController::class.java,
                "onNetworkChanged", "onNetworkChanged(Lapp/pritanix/domain/live/NetworkChange;)V", 4,
            )
        }
    }

    override fun hashCode(): Int {
        // Hashing the same delegate that equals compares keeps the two consistent.
        return getFunctionDelegate().hashCode()
    }
}

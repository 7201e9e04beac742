/*
 * Negotiates two WebRtcConnection instances in one process and checks that frames sent from one
 * arrive at the other in order. Each side's signals are collected on a Default-dispatcher scope:
 * local ICE candidates go straight into the other peer connection, and received frame bytes are
 * gathered until four have come. Offer and answer are created by hand through DescribeObserver,
 * then applied locally and remotely in the usual offer/answer order before the channels open.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.IceConfiguration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription

class WebRtcConnectionTest {
    @Test
    fun twoPeersNegotiateTheChannelAndCarryFramesInOrder() = runBlocking {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(null).createInitializationOptions())
        val factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
        val ice = IceConfiguration(arrayListOf<Any>(), Long.MAX_VALUE)
        val a = WebRtcConnection(factory, ice, false, false, 0) {}
        val b = WebRtcConnection(factory, ice, false, false, 0) {}
        val scope = CoroutineScope(Dispatchers.Default)
        val received = mutableListOf<Byte>()
        val done = CompletableDeferred<Unit>()
        // Candidates go to the other side, as the signalling server would carry them.
        for ((from, to) in listOf(a to b, b to a)) {
            // UNDISPATCHED subscribes both collectors before the offer is made, so no early
            // candidate or frame is missed.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                from.signals.collect { signal ->
                    if (signal is PeerSignal.LocalCandidate) {
                        to.connection.addIceCandidate(IceCandidate(signal.sdpMid, signal.sdpMLineIndex, signal.candidate))
                    }
                    if (signal is PeerSignal.Frame) {
                        received += signal.bytes.toList()
                        // Four bytes is the total of the two 2-byte sends below, so done completes
                        // only after both have arrived.
                        if (received.size == 4) done.complete(Unit)
                    }
                }
            }
        }
        val offer = suspendCancellableCoroutine<SessionDescription?> { a.connection.createOffer(DescribeObserver(it), MediaConstraints()) }!!
        // Ann's offer is applied as her local description and as Bob's remote one; the answer then
        // goes the other way.
        assertTrue(a.applyLocal(offer) && b.setRemote(offer))
        val answer = suspendCancellableCoroutine<SessionDescription?> { b.connection.createAnswer(DescribeObserver(it), MediaConstraints()) }!!
        assertTrue(b.applyLocal(answer) && a.setRemote(answer))
        // Both data channels must open before sending, and all of it must finish within 10 s.
        withTimeout(10_000) {
            a.channelOpen.await()
            b.channelOpen.await()
            assertTrue(a.send(byteArrayOf(1, 2)) && a.send(byteArrayOf(3, 4)))
            done.await()
        }
        // Frames arrive on a Default-dispatcher collector; the list 1, 2, 3, 4 shows both frames
        // came in order.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), received.toByteArray())
        a.close()
        b.close()
        scope.cancel()
    }
}

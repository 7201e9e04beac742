/*
 * Checks the live wire format. An envelope carrying a stroke and a link probe must come back equal
 * after encode then decode. The first supported protocol version must be 5. Bytes that are not an
 * envelope must decode to null instead of throwing.
 */
package app.pritanix.feature.live

import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.LinkProbeDto
import app.pritanix.data.revision.PointDto
import app.pritanix.feature.live.wire.StrokeBeginDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LiveProtocolTest {
    @Test
    fun envelopesSurviveTheWireAndGarbageDecodesToNull() {
        val envelope = EnvelopeDto(
            protocolVersion = LiveProtocol.SUPPORTED_PROTOCOL_VERSIONS.first(),
            sessionId = "s1", noteId = "n1", senderDeviceId = "d1", sequence = 7,
            strokeBegin = StrokeBeginDto(strokeId = "k1", colorArgb = 0xFF112233.toInt(), width = 4f, points = listOf(PointDto(1f, 2f))),
            linkProbe = LinkProbeDto(3, 99L, true),
        )
        // Equality of the data class covers every field, including the nested point list.
        assertEquals(envelope, LiveProtocol.decode(LiveProtocol.encode(envelope)))
        assertEquals(5, LiveProtocol.SUPPORTED_PROTOCOL_VERSIONS.first())
        // Malformed input yields null, so callers must handle a null result.
        assertNull(LiveProtocol.decode(byteArrayOf(0x0a, 0x7f, 0x01)))
    }
}

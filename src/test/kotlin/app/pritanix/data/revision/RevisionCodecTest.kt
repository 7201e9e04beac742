/*
 * Tests how RevisionCodec encodes and decodes revisions, and how StrokePoints packs point lists. A
 * revision round-trips with its strokes, kind order and style edits whether its points are plain
 * or packed. Bytes that aren't a revision, a format number of 10 and packed points under format 8
 * all decode to null.
 */
package app.pritanix.data.revision

import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StrokePoints
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.Tool
import kotlinx.serialization.ExperimentalSerializationApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

@OptIn(ExperimentalSerializationApi::class)
class RevisionCodecTest {
    private val ratio = CanvasAspectRatio(3, 4)
    /**
     * Every coordinate is a multiple of 1/8, including the negative y, so both points lie on the
     * packing grid and pack exactly.
     */
    private val points = listOf(NormalizedPoint(0.25f, 0.5f, 0.5f, 0), NormalizedPoint(0.75f, -0.125f, 1f, 16))
    private fun stroke(id: String, tool: Tool) = Stroke(id, "u1", "d1", tool, 0xFF112233.toInt(), 0.02f, points, 1, emptyList(), null)

    @Test fun revisionsRoundTripInOrderWithPlainOrPackedPoints() {
        val strokes = listOf(stroke("s1", Tool.PEN), stroke("s2", Tool.CALLIGRAPHY))
        val edit = StyleEdit(0xFF00FF00.toInt(), "e1", "u1", "d1", "s1")
        // The style edit sits between the two strokes, so the round trip must keep the interleaved
        // order and not just the lists.
        val kinds = listOf(EditKind.STROKE, EditKind.STYLE, EditKind.STROKE)
        // Both layouts must decode to the same DecodedRevision.
        for (packed in listOf(false, true)) {
            // !! fails the test if encode refuses these inputs.
            val bytes = RevisionCodec.encode(ratio, strokes, emptyList(), kinds, emptyList(), listOf(edit), packed)!!
            assertEquals(DecodedRevision(ratio, strokes, emptyList(), kinds, emptyList(), listOf(edit)), RevisionCodec.decode(bytes))
        }
    }

    @Test fun unreadableOrNewerRevisionsDecodeToNothing() {
        assertNull(RevisionCodec.decode(byteArrayOf(0x7f, 0x01)))
        // Encoded with the codec's own protobuf instance, so only the format number 10 can make
        // decode refuse it.
        val newer = RevisionCodec.protobuf.encodeToByteArray(RevisionDeltaDto.serializer(), RevisionDeltaDto(10, CanvasAspectRatioDto(3, 4)))
        assertNull(RevisionCodec.decode(newer))
        // Packed points are a format 9 feature: an older format carrying them is refused.
        val packed = OperationDto(stroke = StrokeOperationDto("s1", "u1", "d1", 2, 0, 0.02f, brushVersion = 1, packedPoints = StrokePoints.pack(points)!!))
        // The same packed operation under format 8.
        val older = RevisionCodec.protobuf.encodeToByteArray(RevisionDeltaDto.serializer(), RevisionDeltaDto(8, CanvasAspectRatioDto(3, 4), listOf(packed)))
        assertNull(RevisionCodec.decode(older))
    }

    @Test fun strokePointsRefuseWhatTheyCannotCarryExactly() {
        // Pack then unpack gives the exact same points back.
        assertEquals(points, StrokePoints.unpack(StrokePoints.pack(points)!!))
        // 0.1 is not on the 2^20 grid; a blob with a trailing byte is not a blob.
        assertNull(StrokePoints.pack(listOf(NormalizedPoint(0.1f, 0f, null, null))))
        // One extra zero byte after a valid blob is enough for unpack to return null.
        assertNull(StrokePoints.unpack(StrokePoints.pack(points)!! + 0))
    }
}

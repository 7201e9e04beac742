package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.FillTarget
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.Tool
import org.junit.Assert.assertEquals
import org.junit.Test

/** The bucket's choice of what a tap works on: only this phone's own marks are recoloured. */
class BucketFillTargetTest {
    private val line = Stroke(
        "line", "u1", "d1", Tool.PEN, BLACK, 0.01f, listOf(NormalizedPoint(0.5f, 0f), NormalizedPoint(0.5f, 1f)), 1, emptyList(), null,
    )

    /** A fill over the whole page, on a 4 by 4 grid. */
    private val fill = RegionFill("fill", "u1", "d1", 4, 4, 1, RED, RegionFill.pack(BooleanArray(16) { true }))

    private fun target(x: Float, marks: List<Mark>, own: Set<String> = setOf("line", "fill")) =
        computeTarget(marks, NormalizedPoint(x, 0.5f), CanvasAspectRatio(3, 4), 0.01f, own, emptySet(), emptyMap())

    @Test fun aTapRecoloursItsOwnLineOrFillAndOpensARegionElsewhere() {
        assertEquals(FillTarget.Stroke("line", BLACK), target(0.5f, listOf(Mark.Ink(line))))
        assertEquals(FillTarget.NewRegion, target(0.2f, listOf(Mark.Ink(line))))
        // A line under a fill answers for the tap on it; beside it, the fill does.
        assertEquals(FillTarget.Stroke("line", BLACK), target(0.5f, listOf(Mark.Ink(line), Mark.Fill(fill))))
        assertEquals(FillTarget.Fill("fill", RED), target(0.2f, listOf(Mark.Ink(line), Mark.Fill(fill))))
    }

    @Test fun othersMarksAndTapsOffThePageAreNoTarget() {
        assertEquals(FillTarget.NoTarget, target(0.5f, listOf(Mark.Ink(line)), own = emptySet()))
        assertEquals(FillTarget.NoTarget, target(0.2f, listOf(Mark.Fill(fill)), own = emptySet()))
        assertEquals(FillTarget.NoTarget, target(1.5f, listOf(Mark.Ink(line))))
    }

    private companion object {
        const val BLACK = 0xFF000000.toInt()
        const val RED = 0xFFE53935.toInt()
    }
}

/*
 * Checks the pure zoom and wheel maths of CutAlign on a fixed box, with no UI. shownAt turns a
 * screen point into its fraction of the viewed box at a given scale and pan.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.geometry.Offset
import app.pritanix.domain.drawing.CanvasGeometry
import org.junit.Assert.assertEquals
import org.junit.Test

class CanvasWheelAndZoomTest {
    private val box = CanvasGeometry.Box(0f, 100f, 600f, 800f)

    private fun shownAt(scale: Float, pan: Offset, anchor: Offset): Offset {
        val shown = CanvasGeometry.viewed(box, scale, pan.x, pan.y)
        return Offset((anchor.x - shown.left) / shown.width, (anchor.y - shown.top) / shown.height)
    }

    @Test fun pinchZoomKeepsThePointUnderTheFingersAndStaysWithinFourTimes() {
        val anchor = Offset(150f, 300f)
        val (scale, pan) = CutAlign.zoomAbout(box, anchor, 1f, Offset.Zero, 2f)
        assertEquals(2f, scale, 0f)
        val before = shownAt(1f, Offset.Zero, anchor)
        val after = shownAt(scale, pan, anchor)
        assertEquals(before.x, after.x, 1e-4f)
        assertEquals(before.y, after.y, 1e-4f)

        // From scale 2, a factor of 9 would give 18 but is held at 4; a factor of 0.5 gives 1, and
        // the pan then returns to zero.
        assertEquals(4f, CutAlign.zoomAbout(box, anchor, 2f, pan, 9f).first, 0f)
        assertEquals(1f to Offset.Zero, CutAlign.zoomAbout(box, anchor, 2f, pan, 0.5f))
    }

    @Test fun theWheelRestsOnTheNearestChoiceAndSettlesTheShortWayRound() {
        // With 5 choices, 4.6 lies nearest 5, which wraps to 0, and -1.2 lies nearest -1, which
        // wraps to 4. nearestTurn gives 5 for choice 0 near 4.8 and -1 for choice 4 near 0.2.
        assertEquals(0, CutAlign.settledTool(5, 4.6f))
        assertEquals(4, CutAlign.settledTool(5, -1.2f))
        assertEquals(5f, nearestTurn(4.8f, 0, 5), 0f)
        assertEquals(-1f, nearestTurn(0.2f, 4, 5), 0f)
    }
}

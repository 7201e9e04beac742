package app.pritanix.domain.drawing

import app.pritanix.data.drawing.toDomain
import app.pritanix.data.drawing.toEnvelope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MarksTest {
    private fun ink(id: String) = Mark.Ink(
        Stroke(id, "u1", "d1", Tool.PEN, 0xFF112233.toInt(), 0.01f, listOf(NormalizedPoint(0.1f, 0.2f)), 1, emptyList(), null),
    )
    private fun restyle(id: String) = Mark.Restyle(StyleEdit(0xFF00FF00.toInt(), id, "u1", "d1", "s1"))

    @Test fun perKindListsRebuildTheSequenceThroughItsOrder() {
        val marks = listOf(ink("s1"), restyle("e1"), ink("s2"))
        assertEquals(listOf(EditKind.STROKE, EditKind.STYLE, EditKind.STROKE), marks.order())
        assertEquals(marks, marksOf(marks.strokes(), marks.stickers(), marks.order(), marks.fills(), marks.styles()))
        // An order that does not account for every mark is dropped: the kinds are stacked instead.
        assertEquals(
            listOf(ink("s1"), ink("s2"), restyle("e1")),
            marksOf(marks.strokes(), emptyList(), listOf(EditKind.STROKE), emptyList(), marks.styles()),
        )
    }

    @Test fun normalizedDropsUnknownEditsAndAddsMissingContent() {
        val a = ink("a")
        val b = ink("b")
        val edits = listOf(DraftEdit.Added(b), DraftEdit.Changed(b, ink("c")), DraftEdit.Grouped(emptyList()))
        assertEquals(listOf(DraftEdit.Added(a), DraftEdit.Added(b)), normalized(edits, listOf(a, b)))
        // An erased mark stays known, so a change to it is kept after the erasure.
        val erased = DraftEdit.Erased(listOf(IndexedValue(0, a)), null, null, emptySet())
        assertEquals(listOf(erased, DraftEdit.Changed(b, a)), normalized(listOf(erased, DraftEdit.Changed(b, a)), emptyList()))
    }

    @Test fun glitterPalettesFollowToolVersionAndColour() {
        val red = 0xFFFF0000.toInt()
        assertTrue(validGlitterColors(Tool.PEN, 1, red, emptyList()))
        assertTrue(validGlitterColors(Tool.GLITTER, 2, 0x80FF0000.toInt(), listOf(red, 0xFF00FF00.toInt())))
        assertFalse(validGlitterColors(Tool.GLITTER, 1, red, listOf(red, 0xFF00FF00.toInt())))
        assertFalse(validGlitterColors(Tool.GLITTER, 2, red, listOf(red, red)))
        assertFalse(validGlitterColors(Tool.GLITTER, 2, red, listOf(0xFF00FF00.toInt(), red)))
        assertFalse(validGlitterColors(Tool.GLITTER, 2, red, listOf(red, 0x7F00FF00)))
    }

    /** A mark listed twice on its first sighting takes one place: a later newcomer still sorts after it. */
    @Test fun markOrderKeepsFirstSeenOrderAfterARepeatedNewcomer() {
        val a = ink("a")
        val b = ink("b")
        val order = MarkOrder(emptyMap()).observed(arrayListOf<Mark>(a, a)).observed(arrayListOf<Mark>(b))
        assertEquals(listOf(a, b), order.sorted(arrayListOf<Mark>(b, a)))
    }

    /** A stored stroke of a tool this version does not know loads as a brush stroke instead of failing the draft. */
    @Test fun aDraftStrokeOfAnUnknownToolLoadsAsABrush() {
        val brush = ink("a").stroke.copy(tool = Tool.BRUSH, brushRecipe = BrushRecipe("r", 1, Tool.BRUSH, 1, emptyMap()))
        val stored = toEnvelope(DrawingDraft(pending = listOf(brush), editOrder = listOf(EditKind.STROKE)))
        val laser = stored.copy(pending = stored.pending.map { it.copy(tool = "LASER", brushRecipe = it.brushRecipe!!.copy(baseTool = "LASER")) })
        val loaded = laser.toDomain()!!.pending.single()
        assertEquals(Tool.BRUSH to brush.brushRecipe, loaded.tool to loaded.brushRecipe)
    }
}

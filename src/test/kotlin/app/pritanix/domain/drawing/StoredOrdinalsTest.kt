package app.pritanix.domain.drawing

import app.pritanix.core.drawing.TextFonts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Revisions and native code keep enum ordinals, so the order of these entries is fixed. */
class StoredOrdinalsTest {
    @Test fun frameStylesKeepTheirStoredIndexes() {
        assertEquals(FrameStyle.POLAROID, ImageFrame.of(-1, 0.1f, 0f, FrameStyle.POLAROID.ordinal)!!.style)
        // An unknown index falls back to PLAIN; an invisible frame is null.
        assertEquals(FrameStyle.PLAIN, ImageFrame.of(-1, 0.1f, 0f, 99)!!.style)
        assertNull(ImageFrame.of(-1, 0f, 0f, 0))
        // The native ring styles are keyed on ordinals 6, 7, 8 and 10: all museum frames.
        assertEquals(listOf(6, 7, 8, 10), listOf(6, 7, 8, 10).filter { FrameStyle.entries[it].isMuseum })
    }

    @Test fun fontsAndShapesMapByOrdinal() {
        assertEquals("inter_regular.ttf", TextFonts.file(TextFont.CLASSIC))
        assertEquals(15, TextFont.entries.map(TextFonts::file).distinct().size)
        assertEquals(ShapeKind.LINE, PlacedShape.of(0.02f, 0f, ShapeKind.LINE.ordinal + 1, -1)!!.kind)
        assertNull(PlacedShape.of(0.02f, 0f, 0, -1))
    }
}

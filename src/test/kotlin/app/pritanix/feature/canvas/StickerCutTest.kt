/*
 * Tests the sticker cut-out. A StickerStudioViewModel picks a subject from a drawn photo into a
 * StickerMask. StickerCutScreen cuts an outline rectangle and removes it while the test compares
 * mask bytes. MaskEdge.apply grows a single set pixel by a radius. Masks are byte arrays with one
 * byte per pixel, indexed as y * width + x, and are read unsigned with `and 0xFF`. In these
 * asserts 255 means inside and 0 means outside. NoLibrary is an empty StickerLibrary whose calls
 * succeed without storing anything.
 */
package app.pritanix.feature.canvas

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.domain.drawing.SavedSticker
import app.pritanix.domain.drawing.StickerImage
import app.pritanix.domain.drawing.StickerLibrary
import app.pritanix.domain.error.AppResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StickerCutTest {
    /**
     * Used only by the screen test, which sets its content.
     */
    @get:Rule val compose = createComposeRule()

    /**
     * stickers always emits an empty list. save and refresh succeed, and localCopy returns the id
     * it was given.
     */
    private object NoLibrary : StickerLibrary {
        override val stickers = flowOf(emptyList<SavedSticker>())
        override suspend fun refresh() = AppResult.Success(Unit)
        override suspend fun save(path: String, image: StickerImage) = AppResult.Success(Unit)
        override suspend fun localCopy(id: String) = AppResult.Success(id)
        override suspend fun delete(id: String) {}
    }

    @Test fun tappingTheSubjectCutsItOutOfThePhoto() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Paints a 20 by 20 red square over x and y 10 to 29, centred on the 40 by 40 white photo.
        for (y in 10 until 30) for (x in 10 until 30) photo.setPixel(x, y, Color.RED)
        val mask = StickerMask(photo)
        val studio = StickerStudioViewModel(StickerRepositoryImpl(LocalStickerStore(context), Dispatchers.IO), NoLibrary, context)

        // The point (20, 20) lies inside the red square.
        studio.pickSubject(PointF(20f, 20f), mask, 0f)
        // Runs the work posted to the main looper so the pick finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(mask.picked)
        assertFalse(studio.failed.value)
        // Index 20 * 40 + 20 is pixel (20, 20), inside the square. Index 2 * 40 + 2 below is (2,
        // 2), in the white border.
        assertEquals(255, mask.mask[20 * 40 + 20].toInt() and 0xFF)
        assertEquals(0, mask.mask[2 * 40 + 2].toInt() and 0xFF)
    }

    /** An outline rectangle is cut into the mask; removing it with its handle gives the mask back as it was. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun removingTheOutlineDraftGivesBackTheMask() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // A solid red 80 by 80 PNG in the cache directory, passed to the screen as a file URI
        // string.
        val photo = File(context.cacheDir, "photo.png")
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            photo.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val studio = StickerStudioViewModel(StickerRepositoryImpl(LocalStickerStore(context), Dispatchers.IO), NoLibrary, context)
        compose.setContent { StickerCutScreen(Uri.fromFile(photo).toString(), {}, {}, {}, studio) }
        // Outline becomes enabled once the photo has loaded into the studio, so the mask exists
        // when it is copied next.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Outline") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // copyOf takes a separate array, so later in-place writes to the mask cannot change this
        // snapshot.
        val before = studio.mask!!.mask.copyOf()
        compose.onNodeWithContentDescription("Outline").performClick()
        compose.onNodeWithContentDescription("Rectangle").performClick()
        // Dragged corner to corner on the photo, above the tools.
        compose.onRoot().performTouchInput { swipe(percentOffset(0.3f, 0.25f), percentOffset(0.7f, 0.48f), 300) }
        compose.waitForIdle()
        // The drawn rectangle must have changed the mask before Remove can be shown to undo it.
        assertFalse(before.contentEquals(studio.mask!!.mask))
        compose.onNodeWithContentDescription("Remove").performClick()
        compose.waitForIdle()
        assertTrue(before.contentEquals(studio.mask!!.mask))
        // After the removal the mask is equal to the snapshot and is no longer marked picked.
        assertFalse(studio.mask!!.picked)
    }

    @Test fun theEdgeGrowsTheCutByItsRadiusAndNoFurther() {
        // A 9 by 9 mask with only the centre (4, 4) set. -1 is the byte 0xFF.
        val ring = ByteArray(9 * 9).also { it[4 * 9 + 4] = -1 }
        // With radius 2, (6, 4), two columns right of the centre, is set. (2, 2), two steps off on
        // both axes, is set too. (7, 4), three columns away, stays 0. A radius of 0.2 returns the
        // mask unchanged.
        val grown = MaskEdge.apply(2f, 9, 9, ring)
        assertEquals(255, grown[4 * 9 + 6].toInt() and 0xFF)
        assertEquals(255, grown[2 * 9 + 2].toInt() and 0xFF)
        assertEquals(0, grown[4 * 9 + 7].toInt() and 0xFF)
        assertTrue(MaskEdge.apply(0.2f, 9, 9, ring).contentEquals(ring))
    }
}

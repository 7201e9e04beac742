/*
 * Renders NewNoteChooser alone inside NibiTheme and records, in order, which callback each tap
 * fires.
 */
package app.pritanix.feature.canvas

import android.app.Application
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.pritanix.core.designsystem.theme.NibiTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewNoteChooserTest {
    @get:Rule val compose = createComposeRule()

    /** A blank page starts on the paper picked in the row; the photo rows start the camera or the gallery. */
    @Test fun blankPaperStartsOnThePickedColour() {
        val starts = mutableListOf<String>()
        compose.setContent {
            NibiTheme {
                // The paper callback logs its colour as lowercase hex, so the expected list pins
                // the colour that Blue paper hands over; its second argument and the fourth
                // callback are ignored.
                NewNoteChooser({ starts += "camera" }, { starts += "gallery" }, { argb, _ -> starts += "paper " + Integer.toHexString(argb) }, {})
            }
        }
        compose.onNodeWithContentDescription("Blue paper").performClick()
        compose.onNodeWithText("Blank paper").performClick()
        compose.onNodeWithText("Take a photo").performClick()
        compose.onNodeWithText("Choose a photo").performClick()
        // Picking Blue paper records nothing by itself: only Blank paper fires the paper callback,
        // carrying the picked colour.
        assertEquals(listOf("paper ffdce7fa", "camera", "gallery"), starts)
    }
}

/*
 * Checks four parts of the shared UI kit under Robolectric, with native graphics so composables
 * draw real pixels. The QR test captures the drawn code and decodes it with zxing. The HSV test
 * converts fixed colours there and back. The two compose tests set content and query semantics
 * nodes by text, content description or test tag, using the compose rule.
 */
package app.pritanix.core.ui

import android.app.Application
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import app.pritanix.core.designsystem.theme.NibiTheme
import app.pritanix.core.ui.nibi.NibiColorPicker
import app.pritanix.core.ui.nibi.NibiConfirmCard
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrAndColourTest {
    @get:Rule val compose = createComposeRule()

    /** The branded QR code drawn for a link scans back to the same link. */
    @Test fun nibiQrScansBackToItsData() {
        // The link mixes upper and lower case, digits, a hyphen and a non-ASCII é, so it scans
        // back whole only if every character survives encoding.
        val link = "https://nibi.example/invite/AbC123-é"
        compose.setContent { NibiTheme { NibiQr(link, waiting = false) } }
        // Waits up to five seconds for the node with the QR code description to exist before
        // capturing it.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("QR code").fetchSemanticsNodes().isNotEmpty() }
        val bitmap = compose.onNodeWithContentDescription("QR code").captureToImage().asAndroidBitmap()
        // getPixels fills the array with one ARGB int per pixel, row by row, with the bitmap width
        // as the stride.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // RGBLuminanceSource turns the pixels into grey levels, HybridBinarizer turns those into
        // black and white, and QRCodeReader reads one code from the result.
        val scanned = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(link, scanned.text)
    }

    /** Opaque colours survive the picker's HSV round trip unchanged. */
    @Test fun hsvRoundTripKeepsOpaqueColours() {
        // Black, white, pure magenta and three mixed colours, all with alpha FF, since only opaque
        // colours are checked.
        for (argb in intArrayOf(0xFF000000.toInt(), 0xFFFFFFFF.toInt(), 0xFFA6D96A.toInt(), 0xFFF0707F.toInt(), 0xFFFF00FF.toInt(), 0xFF336699.toInt())) {
            val (h, s, v) = argbToHsv(argb)
            // The hex string is the failure message, so a failure names the colour that changed.
            assertEquals(Integer.toHexString(argb), argb, hsvToArgb(h, s, v))
        }
    }

    /** A destructive confirm that its caller disables cannot be pressed. */
    @Test fun disabledDangerConfirmIsNotEnabled() {
        compose.setContent {
            NibiTheme {
                // With confirmEnabled false and destructive true, the Delete button must report
                // that it is not enabled.
                NibiConfirmCard("Delete these?", null, "Delete", {}, {}, Modifier, confirmEnabled = false, destructive = true, isWorking = false)
            }
        }
        compose.onNodeWithText("Delete").assertIsNotEnabled()
    }

    /** Handed a new colour while open, the picker's wheel and sliders, already used, turn that colour. */
    @Test fun aPickerHandedANewColourTurnsItWithWheelAndSlider() {
        // Held in state so that writing a new value recomposes the open picker with that colour.
        val colour = mutableIntStateOf(0xFFFF0000.toInt())
        compose.setContent {
            // Every callback is a no-op, so the hex field can change only through the picker's own
            // state.
            NibiTheme { NibiColorPicker(colour.intValue, emptyList(), emptyList(), {}, {}, { _, _ -> }, { _, _ -> }, { _, _, _ -> true }) }
        }
        val hex = compose.onNodeWithTag("colourPicker:hex")
        // Round 0 uses the picker as first shown with red. Round 1 first hands it blue and checks
        // the hex shows 0000FF, then repeats the same touches.
        repeat(2) {
            if (it == 1) {
                colour.intValue = 0xFF0000FF.toInt()
                hex.performScrollTo().assertTextContains("0000FF")
            }
            // Straight up on the wheel is hue 60: yellow.
            compose.onNodeWithTag("colourPicker:hue").performScrollTo().performTouchInput { down(topCenter); up() }
            // Red and blue both have full saturation and value, so only the hue changes and each
            // round reaches FFFF00.
            hex.performScrollTo().assertTextContains("FFFF00")
            // The tone slider's left end is black.
            compose.onNodeWithContentDescription("Tone").performScrollTo().performTouchInput { down(centerLeft); up() }
            // Value zero gives black whatever the hue and saturation.
            hex.performScrollTo().assertTextContains("000000")
        }
    }
}

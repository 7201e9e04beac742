/*
 * Renders the widget offer dialog inside NibiTheme under Robolectric and checks that the title
 * names the friend. Each callback appends a word to a list, and the buttons are clicked by test
 * tag, so the list records which answers fired and in what order.
 */
package app.pritanix.feature.conversations

import android.app.Application
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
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
class WidgetOfferTest {
    /**
     * Supplies setContent and the node finders used below.
     */
    @get:Rule val compose = createComposeRule()

    /** The offer names the friend; Add and Later each answer once. */
    @Test fun offerNamesTheFriendAndAnswersAddOrLater() {
        val answers = mutableListOf<String>()
        compose.setContent { NibiTheme { WidgetOfferDialog("Mia", { answers += "add" }, { answers += "later" }) } }
        compose.onNodeWithText("Add Mia to your home screen?").assertExists()
        compose.onNodeWithTag("home.widget-offer.add").performClick()
        compose.onNodeWithTag("home.widget-offer.later").performClick()
        // Exactly two entries in click order means each button fired its own callback once.
        assertEquals(listOf("add", "later"), answers)
    }
}

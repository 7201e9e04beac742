/*
 * Renders a modal card that offers the user a widget setup for one friend. The friend's name feeds
 * both the WidgetDrop header and the title string. The card has two outcomes: the add button calls
 * onAdd, while the later button and any dismissal call onLater. The dialog keeps no state, so the
 * caller shows it by composing it and hides it by no longer composing it.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiSecondaryButton
import app.pritanix.staging.R

/**
 * Home-screen widget setup sheet.
 */
@Composable
internal fun WidgetOfferDialog(friendName: String, onAdd: () -> Unit, onLater: () -> Unit) {
    // Back presses and outside taps go to onLater, so the caller cannot tell them apart from the
    // later button.
    Dialog(
        onDismissRequest = onLater,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Modifier order matters here. Clip comes before background so the fill keeps the 28dp
        // corners. Padding comes last so it insets the content inside the border.
        Column(
            modifier =
                Modifier.widthIn(max = 480.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(NibiColors.Surface)
                    .border(1.dp, NibiColors.Border, RoundedCornerShape(28.dp))
                    .padding(24.dp)
                    .testTag("home.widget-offer"),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            WidgetDrop(friendName)
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.widget_offer_title, friendName),
                    style = MaterialTheme.typography.titleLarge,
                    color = NibiColors.TextPrimary,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = stringResource(R.string.widget_offer_body),
                    style = MaterialTheme.typography.bodyMedium,
                    color = NibiColors.TextSecondary,
                    textAlign = TextAlign.Center,
                )
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Neither button closes the dialog itself; the callbacks must remove it from
                // composition.
                NibiPrimaryButton(
                    text = stringResource(R.string.widget_offer_add),
                    modifier = Modifier.fillMaxWidth().testTag("home.widget-offer.add"),
                    onClick = onAdd,
                )
                NibiSecondaryButton(
                    text = stringResource(R.string.widget_offer_later),
                    onClick = onLater,
                    modifier = Modifier.fillMaxWidth().testTag("home.widget-offer.later"),
                )
            }
        }
    }
}

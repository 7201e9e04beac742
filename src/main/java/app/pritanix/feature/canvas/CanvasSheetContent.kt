/*
 * Draws two canvas surfaces: a titled list whose rows each report their text and then dismiss, and
 * a discard prompt with discard, cancel and save or post buttons. Both composables use the title
 * only as heading semantics with a content description, not as visible text. In the prompt, a
 * single isPosting flag chooses both the question string and the primary button label, so the two
 * always match.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIconDisc
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiSecondaryButton
import app.pritanix.staging.R

/**
 * Renders items as one-line rows inside a bordered, rounded Surface. A click calls onItemClick
 * with the row's text and then onDismiss(false), in that order, and enabled set to false makes
 * every row inert. An empty list gives a surface holding only its 10 dp vertical padding, and
 * duplicate strings give separate rows that report the same value.
 */
@Composable
private fun CanvasSheetContent(
    title: String,
    items: List<String>,
    onItemClick: (String) -> Unit,
    enabled: Boolean,
    onDismiss: (Boolean) -> Unit,
) {
    Surface(
        modifier = Modifier
            .width(280.dp)
            .widthIn(min = 320.dp)
            .semantics {
                heading()
                contentDescription = title
            },
        shape = RoundedCornerShape(20.dp),
        color = NibiColors.Surface,
        border = BorderStroke(1.dp, NibiColors.Border),
        shadowElevation = 12.dp,
    ) {
        Column(modifier = Modifier.padding(vertical = 10.dp)) {
            // Clickable comes before padding in the modifier chain, so the 18 by 9 dp inset is
            // part of each row's touch target; long entries are cut to one line with an ellipsis.
            items.forEach { item ->
                Text(
                    text = item,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            enabled = enabled,
                            role = Role.DropdownList,
                            onClick = {
                                onItemClick(item)
                                onDismiss(false)
                            },
                        )
                        .padding(horizontal = 18.dp, vertical = 9.dp),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    color = NibiColors.TextPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Builds a full-width prompt that keeps no state of its own; onDiscard, onKeep and onSave go
 * straight to the buttons. In the modifier chain, clip comes before background, so the fill takes
 * the top-rounded shape, and the border repeats that shape. navigationBarsPadding is applied
 * before the inner padding, so the 24 dp bottom gap sits above the navigation bar.
 */
@Composable
internal fun CanvasDiscardSheet(
    title: String,
    isPosting: Boolean,
    onDiscard: () -> Unit,
    onKeep: () -> Unit,
    onSave: () -> Unit,
) {
    val servicePlaceName =
        stringResource(
            if (isPosting) {
                R.string.canvas_post_or_discard_question
            } else {
                R.string.canvas_save_draft_question
            },
        )
    // Скругление только сверху: лист прижат к нижнему краю экрана.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                .background(color = NibiColors.Surface)
                .border(
                    width = 1.dp,
                    color = NibiColors.Border,
                    shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
                ).pointerInput(Unit) {}
                .navigationBarsPadding()
                .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 24.dp)
                .semantics {
                    heading()
                    contentDescription = title
                },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NibiIconDisc(
            icon = NibiIcons.CloudDownload,
            size = 88.dp,
            tint = NibiColors.Moss,
            background = NibiColors.MossDeep,
        )
        // The visible heading is the question string, not title; the 20 and 28 dp paddings
        // separate it from the icon above and the buttons below.
        Text(
            text = servicePlaceName,
            modifier = Modifier.padding(top = 20.dp, bottom = 28.dp),
            color = NibiColors.TextPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // Each button has weight 1f, so the three share the row width equally after the two 12 dp
        // gaps; the order is discard, then cancel (wired to onKeep), then the primary save or
        // post.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
        ) {
            NibiSecondaryButton(
                text = stringResource(R.string.canvas_discard),
                onClick = onDiscard,
                modifier = Modifier.weight(1f),
            )
            NibiSecondaryButton(
                text = stringResource(R.string.common_cancel),
                onClick = onKeep,
                modifier = Modifier.weight(1f),
            )
            // The label follows the same isPosting flag as the question: true shows post and false
            // shows save.
            NibiPrimaryButton(
                text = stringResource(if (isPosting) R.string.canvas_post else R.string.canvas_save),
                onClick = onSave,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

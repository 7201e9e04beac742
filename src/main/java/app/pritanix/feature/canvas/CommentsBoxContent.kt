/*
 * Draws the comment pill as the content of a constraints-aware box, morphing between a 52dp circle
 * and a full-width bar as progress goes from 0 to 1. The close button is always present, while the
 * draft field, hint and send button are composed only past 35% progress and fade in over the rest.
 * The draft text is read from canvasState and changes go out through onDraftChange, so the caller
 * owns the text. The caller also owns focusState: the text field writes it and the outer border
 * reads it.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.staging.R

/**
 * progress is expected in 0..1, where 0 gives the collapsed circle and 1 the fully expanded bar.
 */
class CommentsBoxContent(
    private val progress: Float,
    private val focusState: androidx.compose.runtime.MutableState<Boolean>,
    private val onClose: () -> Unit,
    private val enabled: Boolean,
    private val canSend: Boolean,
    private val onSend: () -> Unit,
    private val canvasState: CanvasUiState,
    private val onDraftChange: (String) -> Unit,
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxWithConstraintsScope) {
        val maxWidth = scope.maxWidth
        // The width runs from 52dp to the full available width; for example, progress 0.5 with
        // maxWidth 300dp gives 52 + (300 - 52) * 0.5 = 176dp.
        val width = lerp(52.dp, maxWidth, progress)
        val height = lerp(52.dp, CenterToolSize, progress)
        // heightIn sets only a minimum height, so the pill can grow taller than the lerped height
        // when the field wraps onto up to three lines. The clip rounds the rectangular background,
        // and the border turns Moss while the field has focus.
        Row(
            modifier = Modifier
                .width(width)
                .heightIn(height)
                .clip(CircleShape)
                .background(NibiColors.Surface, RectangleShape)
                .border(1.dp, if (focusState.value) NibiColors.Moss else NibiColors.Border, CircleShape),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            val closeLabel = stringResource(R.string.comments_close)
            // The close target keeps a fixed 52dp width, so in the collapsed state it fills the
            // whole circle. It shows no ripple and is not gated by enabled; only the icon tint
            // follows enabled. The semantics label stands in for the icon's null description.
            Box(
                modifier = Modifier
                    .width(52.dp)
                    .heightIn(height)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        role = Role.Button,
                        onClick = onClose,
                    )
                    .semantics { contentDescription = closeLabel },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = NibiIcons.MessageCircle,
                    contentDescription = null,
                    tint = if (enabled) NibiColors.TextPrimary else NibiColors.TextMuted,
                )
            }
            // The draft field and send button fade in once the pill is more than 35% expanded.
            if (progress > 0.35f) {
                // The fade maps progress 0.35..1 onto alpha 0..1; for example, 0.675 gives (0.675
                // - 0.35) / 0.65 = 0.5.
                val uiAlpha = ((progress - 0.35f) / 0.65f).coerceIn(0f, 1f)
                // The weight gives this group all the width left after the close target, and
                // graphicsLayer fades the whole group with a single alpha value.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .graphicsLayer { alpha = uiAlpha },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Box(
                        Modifier
                            .width(1.dp)
                            .height(28.dp)
                            .background(NibiColors.Border, RectangleShape),
                    )
                    // The hint and the field share this box. The hint is composed first, so it
                    // sits under the field, and TopStart aligns it with the first line of text.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The hint is shown only while the draft is empty and disappears with the
                        // first typed character.
                        if (canvasState.commentDraft.isEmpty()) {
                            Text(
                                text = stringResource(R.string.comments_hint),
                                style = MaterialTheme.typography.bodyMedium,
                                color = NibiColors.TextMuted,
                            )
                        }
                        // Focus changes are written back to the caller's focusState, which drives
                        // the border colour. Focus can only be gained while this branch is
                        // composed.
                        BasicTextField(
                            value = canvasState.commentDraft,
                            onValueChange = onDraftChange,
                            modifier = Modifier
                                .fillMaxWidth()
                                .onFocusChanged { focusState.value = it.isFocused },
                            enabled = enabled,
                            singleLine = false,
                            maxLines = 3,
                            textStyle = MaterialTheme.typography.bodyMedium.copy(color = NibiColors.TextPrimary),
                            cursorBrush = SolidColor(NibiColors.Moss),
                        )
                    }
                    val sendLabel = stringResource(R.string.comments_send)
                    // The send button is clickable only when canSend is true, and its background
                    // and icon tint follow the same flag. It does not check enabled.
                    Box(
                        modifier = Modifier
                            .padding(end = 14.dp)
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(
                                color = if (canSend) NibiColors.Moss else NibiColors.SurfaceElevated,
                                shape = RectangleShape,
                            )
                            .clickable(enabled = canSend, role = Role.Button, onClick = onSend)
                            .semantics { contentDescription = sendLabel },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = NibiIcons.Send,
                            contentDescription = null,
                            tint = if (canSend) NibiColors.OnMoss else NibiColors.TextMuted,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                }
            }
        }
    }
}

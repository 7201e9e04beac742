package app.pritanix.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors

/** Dot colour for something waiting from the partner. */
val PartnerAttention = NibiColors.Partner

/** Dot colour for something waiting from a friend. */
val FriendAttention = NibiColors.Moss

/** A small filled dot in [color] that asks for attention, read out as [description]. */
@Composable
fun AttentionDot(
    color: Color,
    description: String,
    modifier: Modifier = Modifier,
    size: Dp = 10.dp,
) {
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .background(color)
            // The semantics block is rebuilt only when the description changes.
            .semantics { contentDescription = description },
    )
}

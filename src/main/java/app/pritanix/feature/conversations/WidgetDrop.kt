package app.pritanix.feature.conversations

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors

/** The widget-offer picture: a small widget square carrying the friend's name. */
@Composable
internal fun WidgetDrop(text: String) {
    Box(
        Modifier
            .size(120.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(NibiColors.Paper)
            .border(1.dp, NibiColors.Border, RoundedCornerShape(24.dp)),
        contentAlignment = Alignment.BottomStart,
    ) {
        Text(
            text,
            Modifier.padding(12.dp),
            color = NibiColors.OnMoss,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/*
 * Draws a placeholder group picture: a gradient-filled shape, circular by default, at the given
 * size, with a group glyph centred at half that size.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

@Composable
internal fun GroupPicture(gradientSeed: String, size: Dp, modifier: Modifier = Modifier, shape: Shape = CircleShape) {
    val start = NibiAccents.forSeed(gradientSeed)
    // Keeps the two gradient ends distinct: a seed that maps to accent pairs with accentSecondary,
    // and any other seed colour pairs with accent.
    val end = when (start) {
        NibiAccents.accent -> NibiAccents.accentSecondary
        else -> NibiAccents.accent
    }
    Box(modifier.size(size).clip(shape).background(Brush.linearGradient(listOf(start, end))), Alignment.Center) {
        Icon(
            NibiGlyphs.GroupPlaceholder,
            null,
            Modifier.size(size / 2),
            NibiAccents.onAccent,
        )
    }
}

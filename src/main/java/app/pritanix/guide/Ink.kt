package app.pritanix.guide

import androidx.compose.ui.graphics.Color
import app.pritanix.core.designsystem.theme.NibiColors

/**
 * The guide ink palette: the theme's colours from [NibiColors], plus a fixed blue ([Blue]) and
 * green ([Green]).
 */
object Ink {
    val Paper = NibiColors.Paper
    val Surface = NibiColors.SurfaceElevated
    val Moss = NibiColors.Moss
    val Muted = NibiColors.TextMuted
    val Text = NibiColors.TextPrimary
    val Line = NibiColors.Border
    val Danger = NibiColors.Danger
    val Gold = NibiColors.Gold
    val Pink = NibiColors.Partner
    val Dark = NibiColors.Background
    val Band = NibiColors.BackgroundSecondary

    /** Fixed opaque colours that do not follow the theme. */
    val Blue = Color(0xFF3F74E0)
    val Green = Color(0xFF4F9A47)
}

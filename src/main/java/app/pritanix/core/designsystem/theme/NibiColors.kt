package app.pritanix.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * The Nibi palette.
 *
 * NibiTheme provides this through LocalNibiColors. Every color is fixed, so the object holds no
 * state of its own.
 */
object NibiColors {
    /** The base canvas of the app. */
    val Background = Color(0xFF0D100E)
    /**
     * Values are 0xAARRGGBB, and a leading FF means fully opaque. The surface tones step up in
     * lightness from Background through Border.
     */
    val BackgroundSecondary = Color(0xFF121613)
    val Surface = Color(0xFF171C18)
    val SurfaceElevated = Color(0xFF1D231E)
    val Border = Color(0xFF2A312B)

    /**
     * Text tones run from brightest to dimmest.
     */
    val TextPrimary = Color(0xFFF2F5F1)
    val TextSecondary = Color(0xFFA8B0A9)
    val TextMuted = Color(0xFF747C75)

    // ── Brand ───────────────────────────────────────────────────────────────────────
    /** Light green — the brand accent. */
    val Moss = Color(0xFFA6D96A)
    val MossSecondary = Color(0xFF739A54)
    val MossDeep = Color(0xFF35512F)
    /** A lighter [Moss], for accents on dark surfaces. */
    val MossLight = Color(0xFFC8EA9E)
    /** A deep blue-green, for content on a filled [Moss] surface. */
    val Viridian = Color(0xFF1E5A47)
    /** Content drawn on a filled [Moss] surface. */
    val OnMoss = Color(0xFF0D100E)

    /** Partner-directed accents. */
    val Partner = Color(0xFFF0707F)
    val PartnerSoft = Color(0xFFF2A7AE)

    /**
     * Danger is also the error role in NibiColorScheme.
     */
    val Danger = Color(0xFFE5645A)
    /**
     * Warning, Gold and Paper are not mapped into NibiColorScheme, so they are reachable only
     * through LocalNibiColors.
     */
    val Warning = Color(0xFFE8B04A)
    val Gold = Color(0xFFF2C95C)
    val Paper = Color(0xFFF6F3EA)

    // ── Translucent ─────────────────────────────────────────────────────────────────
    /** Sheet / dialog scrim — black at ~55%. */
    val Scrim = Color(0x8C000000)
}

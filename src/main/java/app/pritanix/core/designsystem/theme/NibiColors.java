/*
 * Holds the app's fixed dark palette as packed Compose color longs, each built once at class load
 * from a 0xAARRGGBB literal. A top byte of FF makes every entry opaque except Scrim. ThemeKt maps
 * these values onto Material ColorScheme roles, and NibiTheme publishes INSTANCE through
 * LocalNibiColors.
 */
package app.pritanix.core.designsystem.theme;

/**
 * The Nibi palette.
 */
public final class NibiColors {

    /**
     * NibiTheme provides this singleton through LocalNibiColors. All colors are static, so the
     * instance holds no per-object state, and readers reach the values through the class members.
     */
    public static final NibiColors INSTANCE = new NibiColors();

    /** The base canvas of the app. */
    public static final long Background = androidx.compose.ui.graphics.ColorKt.Color(0xFF0D100EL);
    /**
     * Every channel rises from Background through BackgroundSecondary, Surface and SurfaceElevated
     * to Border, so each layer is a little lighter than the one beneath it. Keep that order when
     * retuning a value.
     */
    public static final long BackgroundSecondary = androidx.compose.ui.graphics.ColorKt.Color(0xFF121613L);
    public static final long Surface = androidx.compose.ui.graphics.ColorKt.Color(0xFF171C18L);
    public static final long SurfaceElevated = androidx.compose.ui.graphics.ColorKt.Color(0xFF1D231EL);
    public static final long Border = androidx.compose.ui.graphics.ColorKt.Color(0xFF2A312BL);

    /**
     * Text tiers fall in brightness from primary through secondary to muted, e.g. F2F5F1 then
     * A8B0A9 then 747C75.
     */
    public static final long TextPrimary = androidx.compose.ui.graphics.ColorKt.Color(0xFFF2F5F1L);
    public static final long TextSecondary = androidx.compose.ui.graphics.ColorKt.Color(0xFFA8B0A9L);
    public static final long TextMuted = androidx.compose.ui.graphics.ColorKt.Color(0xFF747C75L);

    // ── Brand ───────────────────────────────────────────────────────────────────────
    /** Light green — the brand accent. */
    public static final long Moss = androidx.compose.ui.graphics.ColorKt.Color(0xFFA6D96AL);
    /**
     * MossSecondary and MossDeep are progressively darker steps of Moss. OnMoss reuses
     * Background's value, so filled Moss surfaces carry canvas-colored content.
     */
    public static final long MossSecondary = androidx.compose.ui.graphics.ColorKt.Color(0xFF739A54L);
    public static final long MossDeep = androidx.compose.ui.graphics.ColorKt.Color(0xFF35512FL);
    /** Content drawn on a filled [Moss] surface. */
    public static final long OnMoss = androidx.compose.ui.graphics.ColorKt.Color(0xFF0D100EL);

    /** Partner-directed accents. */
    public static final long Partner = androidx.compose.ui.graphics.ColorKt.Color(0xFFF0707FL);
    public static final long PartnerSoft = androidx.compose.ui.graphics.ColorKt.Color(0xFFF2A7AEL);

    public static final long Danger = androidx.compose.ui.graphics.ColorKt.Color(0xFFE5645AL);
    public static final long Warning = androidx.compose.ui.graphics.ColorKt.Color(0xFFE8B04AL);
    public static final long Gold = androidx.compose.ui.graphics.ColorKt.Color(0xFFF2C95CL);
    public static final long Paper = androidx.compose.ui.graphics.ColorKt.Color(0xFFF6F3EAL);

    // ── Translucent ─────────────────────────────────────────────────────────────────
    /** Sheet / dialog scrim — black at ~55%. */
    public static final long Scrim = androidx.compose.ui.graphics.ColorKt.Color(0x8C000000L);
}

/*
 * Names the colours that guide scenes draw with as Compose colour longs. Most values are copied
 * from the theme's NibiColors under shorter names. Two of them, Blue and Green, are fixed ARGB
 * values that do not come from the theme.
 */
package app.pritanix.guide;

import androidx.compose.ui.graphics.ColorKt;

import app.pritanix.core.designsystem.theme.NibiColors;

/**
 * The guide ink palette: the theme's colours from [NibiColors], plus a fixed blue (`Blue`) and
 * green (`Green`).
 */
public abstract class Ink {
  public static final long Paper = NibiColors.Paper;
  public static final long Surface = NibiColors.SurfaceElevated;
  public static final long Moss = NibiColors.Moss;
  public static final long Muted = NibiColors.TextMuted;
  public static final long Text = NibiColors.TextPrimary;
  public static final long Line = NibiColors.Border;
  public static final long Danger = NibiColors.Danger;
  public static final long Gold = NibiColors.Gold;
  public static final long Pink = NibiColors.Partner;
  public static final long Dark = NibiColors.Background;
  public static final long Band = NibiColors.BackgroundSecondary;
  /**
   * The leading FF byte is full alpha, so both fixed colours are opaque; ColorKt.Color packs the
   * ARGB int into the long form used by Compose.
   */
  public static final long Blue = ColorKt.Color(0xFF3F74E0L);
  public static final long Green = ColorKt.Color(0xFF4F9A47L);
}

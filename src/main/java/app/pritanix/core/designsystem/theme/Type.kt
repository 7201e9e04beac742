package app.pritanix.core.designsystem.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.pritanix.staging.R

/*
 * Typography scale set in Nunito.
 *
 * Every Material role is set; the emphasized roles reuse the same styles.
 */

/** A Nunito font pinned to the given weight through its 'wght' variation axis. */
private fun nunito(weight: FontWeight) = Font(
    R.font.nunito,
    weight,
    // The declared weight and the wght axis carry the same value, so font matching and rendering
    // agree.
    variationSettings = FontVariation.Settings(FontVariation.weight(weight.weight)),
)

/**
 * Five weights are drawn from one variable font resource, each pinned to its own axis value.
 * This must be set before the styles below, because style reads NibiFontFamily.
 */
val NibiFontFamily = FontFamily(
    nunito(FontWeight.Normal),
    nunito(FontWeight.Medium),
    nunito(FontWeight.SemiBold),
    nunito(FontWeight.Bold),
    nunito(FontWeight.ExtraBold),
)

/**
 * Every role shares NibiFontFamily and differs only in size, line height, weight and spacing.
 */
private fun style(size: Int, lineHeight: Int, weight: FontWeight, letterSpacingSp: Double = 0.0) = TextStyle(
    fontSize = size.sp,
    fontWeight = weight,
    fontFamily = NibiFontFamily,
    letterSpacing = letterSpacingSp.sp,
    lineHeight = lineHeight.sp,
)

// Size and line height are in sp, so both scale with the user's font size setting. Each role
// keeps line height above size, for example 40 on 48.
val Typography = Typography(
    displayLarge = style(40, 48, FontWeight.ExtraBold),
    displayMedium = style(34, 42, FontWeight.ExtraBold),
    displaySmall = style(30, 38, FontWeight.Bold),
    // This duplicates displaySmall at 30 on 38, Bold.
    headlineLarge = style(30, 38, FontWeight.Bold),
    headlineMedium = style(26, 34, FontWeight.Bold),
    headlineSmall = style(24, 32, FontWeight.Bold),
    titleLarge = style(22, 28, FontWeight.Bold),
    titleMedium = style(18, 24, FontWeight.SemiBold),
    titleSmall = style(16, 22, FontWeight.SemiBold),
    bodyLarge = style(17, 24, FontWeight.Normal),
    bodyMedium = style(15, 21, FontWeight.Normal),
    bodySmall = style(13, 18, FontWeight.Normal),
    labelLarge = style(17, 22, FontWeight.Bold),
    labelMedium = style(14, 18, FontWeight.SemiBold),
    // labelSmall is the only role with letter spacing, at 0.2 sp.
    labelSmall = style(12, 16, FontWeight.SemiBold, 0.2),
)

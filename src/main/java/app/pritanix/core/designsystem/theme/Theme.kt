package app.pritanix.core.designsystem.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Moss is primary, Partner is tertiary, Background serves as both background and surface, Danger
 * is error, Border is outline, and Scrim is scrim. The fixed roles keep Material's dark tokens.
 */
val NibiColorScheme = darkColorScheme(
    primary = NibiColors.Moss,
    onPrimary = NibiColors.OnMoss,
    primaryContainer = NibiColors.MossDeep,
    onPrimaryContainer = NibiColors.TextPrimary,
    inversePrimary = NibiColors.MossDeep,
    secondary = NibiColors.MossSecondary,
    onSecondary = NibiColors.OnMoss,
    secondaryContainer = NibiColors.SurfaceElevated,
    onSecondaryContainer = NibiColors.TextPrimary,
    tertiary = NibiColors.Partner,
    onTertiary = NibiColors.OnMoss,
    tertiaryContainer = NibiColors.SurfaceElevated,
    onTertiaryContainer = NibiColors.PartnerSoft,
    background = NibiColors.Background,
    onBackground = NibiColors.TextPrimary,
    surface = NibiColors.Background,
    onSurface = NibiColors.TextPrimary,
    surfaceVariant = NibiColors.Surface,
    onSurfaceVariant = NibiColors.TextSecondary,
    surfaceTint = NibiColors.Moss,
    inverseSurface = NibiColors.TextPrimary,
    inverseOnSurface = NibiColors.Background,
    error = NibiColors.Danger,
    onError = NibiColors.TextPrimary,
    errorContainer = NibiColors.SurfaceElevated,
    onErrorContainer = NibiColors.Danger,
    outline = NibiColors.Border,
    outlineVariant = NibiColors.Border,
    scrim = NibiColors.Scrim,
    surfaceBright = NibiColors.SurfaceElevated,
    surfaceDim = NibiColors.Background,
    surfaceContainer = NibiColors.Surface,
    surfaceContainerHigh = NibiColors.SurfaceElevated,
    surfaceContainerHighest = NibiColors.SurfaceElevated,
    surfaceContainerLow = NibiColors.BackgroundSecondary,
    surfaceContainerLowest = NibiColors.Background,
)

/**
 * Wraps the app in [MaterialTheme] with the Nibi dark color scheme, shapes and typography, and
 * publishes the Nibi palette.
 */
@Composable
fun NibiTheme(content: @Composable () -> Unit) {
    // The palette is provided outside MaterialTheme, so content can read colors the scheme does
    // not carry.
    CompositionLocalProvider(LocalNibiColors provides NibiColors) {
        MaterialTheme(colorScheme = NibiColorScheme, shapes = Shapes, typography = Typography, content = content)
    }
}

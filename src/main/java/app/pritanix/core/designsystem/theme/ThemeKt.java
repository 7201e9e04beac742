/*
 * Builds the app's Material ColorScheme from NibiColors and exposes NibiTheme. NibiTheme opens a
 * restart group and, when it executes, provides NibiColors.INSTANCE through LocalNibiColors.
 * Inside that, it runs a remembered case-0 lambda that applies MaterialTheme with this scheme,
 * ShapeKt.Shapes and TypeKt.Typography around the content. When the group ends, it stores a case-4
 * lambda so Compose can rerun NibiTheme on recomposition.
 */
package app.pritanix.core.designsystem.theme;

import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.tokens.ColorDarkTokens;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.internal.Expect_jvmKt;

/**
 * Wraps the app in [MaterialTheme] with the Nibi dark color scheme, shapes and
 * typography, and publishes the Nibi palette.
 */
public abstract class ThemeKt {

    /**
     * The constructor arguments are positional, with primary and onPrimary first. The first 36
     * come from the Nibi palette and the last 12 fixed-role colors from Material's dark tokens.
     * Many palette entries fill several roles, e.g. SurfaceElevated and TextPrimary, so changing
     * one NibiColors value shifts every role that reuses it.
     */
    public static final ColorScheme NibiColorScheme = new ColorScheme(NibiColors.Moss, NibiColors.OnMoss, NibiColors.MossDeep, NibiColors.TextPrimary, NibiColors.MossDeep, NibiColors.MossSecondary, NibiColors.OnMoss, NibiColors.SurfaceElevated, NibiColors.TextPrimary, NibiColors.Partner, NibiColors.OnMoss, NibiColors.SurfaceElevated, NibiColors.PartnerSoft, NibiColors.Background, NibiColors.TextPrimary, NibiColors.Background, NibiColors.TextPrimary, NibiColors.Surface, NibiColors.TextSecondary, NibiColors.Moss, NibiColors.TextPrimary, NibiColors.Background, NibiColors.Danger, NibiColors.TextPrimary, NibiColors.SurfaceElevated, NibiColors.Danger, NibiColors.Border, NibiColors.Border, NibiColors.Scrim, NibiColors.SurfaceElevated, NibiColors.Background, NibiColors.Surface, NibiColors.SurfaceElevated, NibiColors.SurfaceElevated, NibiColors.BackgroundSecondary, NibiColors.Background, ColorDarkTokens.PrimaryFixed, ColorDarkTokens.PrimaryFixedDim, ColorDarkTokens.OnPrimaryFixed, ColorDarkTokens.OnPrimaryFixedVariant, ColorDarkTokens.SecondaryFixed, ColorDarkTokens.SecondaryFixedDim, ColorDarkTokens.OnSecondaryFixed, ColorDarkTokens.OnSecondaryFixedVariant, ColorDarkTokens.TertiaryFixed, ColorDarkTokens.TertiaryFixedDim, ColorDarkTokens.OnTertiaryFixed, ColorDarkTokens.OnTertiaryFixedVariant);

    public static final void NibiTheme(ComposableLambdaImpl content, GapComposer $composer, int $changed) {
        // startRestartGroup must be matched by the endRestartGroup below on both the execute and
        // skip paths, or the composer's group stack goes out of balance.
        $composer.startRestartGroup(-2036834873);
        if ($composer.shouldExecute($changed & 1, ($changed & 3) != 2)) {
            // The palette is provided outside the remembered lambda, so MaterialTheme and the
            // content inside it can both read LocalNibiColors.
            Updater.CompositionLocalProvider(ColorKt.LocalNibiColors.defaultProvidedValue$runtime(NibiColors.INSTANCE), Expect_jvmKt.rememberComposableLambda(785142407, new ThemeKt$$ExternalSyntheticLambda0(content, (byte) 0), $composer), $composer, 56);
        } else {
            $composer.skipToGroupEnd();
        }
        RecomposeScopeImpl endRestartGroup = $composer.endRestartGroup();
        // A restart block is stored only when endRestartGroup returns a scope. The case-4 lambda
        // it gets reruns NibiTheme with the same content.
        if (endRestartGroup != null) {
            endRestartGroup.block = new ThemeKt$$ExternalSyntheticLambda0(content, $changed, (byte) 4);
        }
    }
}

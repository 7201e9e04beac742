/*
 * Builds the app's font family and Material Typography when the class loads. Five Nunito resource
 * fonts are created through nunito, each pinned on the 'wght' axis to its FontWeight value, and
 * grouped into NibiFontFamily. The style method then turns a size, line height, weight and letter
 * spacing into a TextStyle in that family. Because style reads NibiFontFamily, the static block
 * assigns the family before any style call.
 */
package app.pritanix.core.designsystem.theme;

import androidx.compose.material3.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontListFontFamily;
import androidx.compose.ui.text.font.FontVariation$SettingInt;
import androidx.compose.ui.text.font.FontVariation$Settings;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.ResourceFont;
import androidx.compose.ui.text.internal.InlineClassHelperKt;
import androidx.compose.ui.unit.TextUnitKt;

import java.util.Arrays;

/**
 * Typography scale set in Nunito.
 *
 * Every Material role is set; the emphasized roles reuse the same styles.
 */
public abstract class TypeKt {

    public static final FontListFontFamily NibiFontFamily;

    public static final Typography Typography;

    static {
        // One font per weight. For example, FontWeight.Bold (weight 700) yields a font whose
        // 'wght' setting is 700.
        ResourceFont[] fonts = new ResourceFont[]{nunito(FontWeight.Normal), nunito(FontWeight.Medium), nunito(FontWeight.SemiBold), nunito(FontWeight.Bold), nunito(FontWeight.ExtraBold)};
        // This must stay ahead of the style calls below: style reads this field, so moving it
        // later would leave the family null in every TextStyle.
        NibiFontFamily = new FontListFontFamily(Arrays.asList(fonts));

        // Sizes and line heights are in sp. displaySmall and headlineLarge are both 30/38 Bold, so
        // they look identical.
        TextStyle displayLarge = style(40, 48, FontWeight.ExtraBold, 0.0d);
        TextStyle displayMedium = style(34, 42, FontWeight.ExtraBold, 0.0d);
        TextStyle displaySmall = style(30, 38, FontWeight.Bold, 0.0d);
        TextStyle headlineLarge = style(30, 38, FontWeight.Bold, 0.0d);
        TextStyle headlineMedium = style(26, 34, FontWeight.Bold, 0.0d);
        TextStyle headlineSmall = style(24, 32, FontWeight.Bold, 0.0d);
        TextStyle titleLarge = style(22, 28, FontWeight.Bold, 0.0d);
        TextStyle titleMedium = style(18, 24, FontWeight.SemiBold, 0.0d);
        TextStyle titleSmall = style(16, 22, FontWeight.SemiBold, 0.0d);
        TextStyle bodyLarge = style(17, 24, FontWeight.Normal, 0.0d);
        TextStyle bodyMedium = style(15, 21, FontWeight.Normal, 0.0d);
        TextStyle bodySmall = style(13, 18, FontWeight.Normal, 0.0d);
        TextStyle labelLarge = style(17, 22, FontWeight.Bold, 0.0d);
        TextStyle labelMedium = style(14, 18, FontWeight.SemiBold, 0.0d);
        // labelSmall is the only style with nonzero letter spacing, at 0.2 sp.
        TextStyle labelSmall = style(12, 16, FontWeight.SemiBold, 0.2d);
        // The arguments are positional, so swapping two styles silently swaps the roles they fill.
        Typography = new Typography(displayLarge, displayMedium, displaySmall, headlineLarge, headlineMedium, headlineSmall, titleLarge, titleMedium, titleSmall, bodyLarge, bodyMedium, bodySmall, labelLarge, labelMedium, labelSmall, displayLarge, displayMedium, displaySmall, headlineLarge, headlineMedium, headlineSmall, titleLarge, titleMedium, titleSmall, bodyLarge, bodyMedium, bodySmall, labelLarge, labelMedium, labelSmall);
    }

    /** A Nunito font pinned to the given weight through its 'wght' variation axis. */
    public static final ResourceFont nunito(FontWeight weight) {
        int wght = weight.weight;
        // Only weights from 1 to 1000 pass: 0 or 1001 throws, while 1 and 1000 are accepted.
        if (1 > wght || wght >= 1001) {
            InlineClassHelperKt.throwIllegalArgumentException("'wght' value must be in [1, 1000]. Actual: " + wght);
        }
        // The same weight sets both the font's declared weight and its axis value, so font
        // matching and rendering always agree.
        return new ResourceFont(weight, new FontVariation$Settings(new FontVariation$SettingInt[]{new FontVariation$SettingInt(wght)}));
    }

    /**
     * Every other TextStyle argument is fixed. Styles therefore differ only in these four inputs,
     * and all share NibiFontFamily.
     */
    public static final TextStyle style(int size, int lineHeight, FontWeight weight, double letterSpacingSp) {
        return new TextStyle(0L, TextUnitKt.getSp(size), weight, NibiFontFamily, TextUnitKt.getSp(letterSpacingSp), 0, 0, TextUnitKt.getSp(lineHeight), 16645977);
    }
}

/*
 * A two-argument function whose result is one of several Compose UI pieces, chosen by classId,
 * with the single flag deciding which of each paired icon, string or colour is shown. Cases 0, 3
 * and 6 hand the flag to another composable, casting p1 to Composer and passing 1 as the last
 * argument. The other cases build their UI directly: a password-visibility icon, a switch, a fit
 * label, a size icon, or a full settings row. p2 is never read, so callers only need p1 to be a
 * Composer for the delegating cases.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.feature.conversations.EmptyNotes
import app.pritanix.settings.EmailBadge
import app.pritanix.staging.R

class FanPanelLambda0(
    private val flag: Boolean,
    @Suppress("UNUSED_PARAMETER") unusedFlags: Int,
    private val classId: Byte,
) : kotlin.jvm.functions.Function2<Any?, Any?, Any> {

    /**
     * Lets callers give only classId and flag; the middle Int is filled with 0 and the arguments
     * are reordered to match the primary constructor.
     */
    constructor(classId: Byte, flag: Boolean) : this(flag, 0, classId)

    /**
     * Values 0 to 6 pick a fixed case; any other Byte, such as 7 or -1, falls through to the
     * settings row.
     */
    override operator fun invoke(p1: Any?, p2: Any?): Any = when (classId.toInt()) {
        0 -> CutAlign.FanOpenCue(flag, p1 as Composer, 1)
        // Flag true shows the open eye with the hide-password description, so flag here means the
        // password is currently visible.
        1 -> Icon(
            imageVector = if (flag) NibiIcons.Eye else NibiIcons.EyeOff,
            contentDescription = stringResource(
                if (flag) R.string.common_hide_password else R.string.common_show_password,
            ),
            tint = NibiColors.TextSecondary,
        )
        // With onCheckedChange null the switch has no tap handler of its own, and its state only
        // follows flag.
        2 -> Switch(
            checked = flag,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = NibiColors.OnMoss,
                checkedTrackColor = NibiColors.Moss,
                uncheckedThumbColor = NibiColors.TextSecondary,
                uncheckedTrackColor = NibiColors.SurfaceElevated,
                uncheckedBorderColor = NibiColors.Border,
            ),
        )
        3 -> EmptyNotes(flag, p1 as Composer, 1)
        // Flag true shows the cover label, false the contain label.
        4 -> Text(
            text = stringResource(
                if (flag) R.string.home_fit_cover else R.string.home_fit_contain,
            ),
        )
        // Flag true shows Maximize, false shows Minimize; the icon has no content description.
        5 -> Icon(
            imageVector = if (flag) NibiIcons.Maximize else NibiIcons.Minimize,
            contentDescription = null,
        )
        6 -> EmailBadge(flag, p1 as Composer, 1)
        else -> {
            // Read once so that the crown tint and the badge background use the same gold.
            val gold = NibiColors.Gold
            // The row is at least 72dp tall and keeps 16dp horizontal and 12dp vertical padding,
            // with children centred vertically.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 72.dp)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The crown is gold when flag is true, otherwise Moss.
                Icon(
                    imageVector = NibiIcons.Crown,
                    contentDescription = null,
                    tint = if (flag) gold else NibiColors.Moss,
                    modifier = Modifier.size(28.dp),
                )
                Spacer(Modifier.width(16.dp))
                // weight(1f) gives the text column all width left over, which pushes the badge or
                // chevron to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.artist_title),
                        style = MaterialTheme.typography.titleLarge,
                        color = NibiColors.TextPrimary,
                    )
                    // The subtitle switches to the active body text when flag is true.
                    Text(
                        text = stringResource(
                            if (flag) R.string.settings_artist_active_body
                            else R.string.artist_subtitle,
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = NibiColors.TextSecondary,
                    )
                }
                if (flag) {
                    // Modifier order matters: the first padding leaves a 12dp gap outside the gold
                    // pill, and the second padding sits inside it around the label.
                    Text(
                        text = stringResource(R.string.artist_settings_active),
                        style = MaterialTheme.typography.labelLarge,
                        color = NibiColors.OnMoss,
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .background(gold, CircleShape)
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                    )
                } else {
                    // Without the flag the row shows a Moss text link followed by a chevron
                    // instead of the badge.
                    Text(
                        text = stringResource(R.string.artist_settings_get),
                        style = MaterialTheme.typography.bodyMedium,
                        color = NibiColors.Moss,
                        modifier = Modifier.padding(start = 12.dp),
                    )
                    Icon(
                        imageVector = NibiIcons.ChevronRight,
                        contentDescription = null,
                        tint = NibiColors.TextMuted,
                    )
                }
            }
        }
    }
}

/*
 * Draws one slot of a tile's danger menu entry, picked by kind: 0 gives the text label and any
 * other value gives the icon, both in the danger colour.
 */
package app.pritanix.feature.conversations

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.staging.R

internal class TileMenuContent(
    private val tile: HomeTile,
    private val kind: Byte,
) {
    @Composable
    operator fun invoke() {
        val kind = this.kind
        val tile = this.tile
        // Any nonzero kind draws the icon: a log-out icon for groups and a trash icon otherwise,
        // with no content description.
        if (kind.toInt() != 0) {
            Icon(
                imageVector =
                    (if (tile.conversation.isGroup) NibiIcons.LogOut else NibiIcons.Trash2),
                contentDescription = null,
                tint = NibiColors.Danger,
            )
        } else {
            val conversation = tile.conversation
            Text(
                text =
                    stringResource(
                        if (conversation.inaccessible) {
                            R.string.home_remove_from_home
                        } else if (conversation.isGroup) {
                            R.string.home_leave_group
                        } else {
                            R.string.home_delete_chat
                        },
                    ),
                color = NibiColors.Danger,
            )
        }
    }
}

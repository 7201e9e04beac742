/*
 * Provides ready-made composable lambdas for slot parameters: icons, labels, sheet handles and a
 * mascot. Each one is drawn from NibiIcons or NibiMascot and tinted with NibiColors. Labels and
 * content descriptions come from string resources, so they follow the device language. Icons with
 * a null contentDescription are treated as decorative and skipped by screen readers. None of the
 * lambdas captures anything, so each is a single shared value that can fill any slot of type
 * composable () -> Unit.
 */
package app.pritanix

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiMascot
import app.pritanix.core.ui.nibi.NibiMascotKind
import app.pritanix.core.ui.nibi.SheetHandle
import app.pritanix.staging.R

/**
 * Slot content that emits nothing, for a slot that must be given a value but should stay blank.
 */
internal val emptyContent: @Composable () -> Unit = {}

/**
 * Back arrow at 28 dp in Moss, announced with the shared back label.
 */
internal val backIconMoss: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.ArrowLeft,
        contentDescription = stringResource(R.string.common_back),
        modifier = Modifier.size(28.dp),
        tint = NibiColors.Moss,
    )
}

/**
 * Four decorative tool icons, 16 dp apart, centered as a group within the width of the row.
 */
internal val toolIconsRow: @Composable () -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)) {
        // The order of this list sets the order in which the icons appear in the row.
        listOf(NibiIcons.Highlighter, NibiIcons.SprayCan, NibiIcons.ImagePlus, NibiIcons.Type).forEach { icon ->
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = NibiColors.Gold,
            )
        }
    }
}

/**
 * Emits only a SheetHandle, just as dragHandleContent does.
 */
internal val sheetHandleContent: @Composable () -> Unit = {
    SheetHandle()
}

/**
 * Back arrow at the default icon size in the primary text color; unlike backIconMoss, it has no
 * size modifier.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.ArrowLeft,
        contentDescription = stringResource(R.string.common_back),
        tint = NibiColors.TextPrimary,
    )
}

internal val crownIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.Crown,
        contentDescription = null,
        modifier = Modifier.size(28.dp),
        tint = NibiColors.Gold,
    )
}

internal val dragHandleContent: @Composable () -> Unit = {
    SheetHandle()
}

/**
 * Trash icon in the danger color with no description, so screen readers announce nothing for it.
 */
internal val trashIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.Trash2,
        contentDescription = null,
        tint = NibiColors.Danger,
    )
}

/**
 * Cancel label in Moss, using the labelLarge text style of the theme.
 */
internal val cancelLabel: @Composable () -> Unit = {
    Text(
        stringResource(R.string.common_cancel),
        color = NibiColors.Moss,
        style = MaterialTheme.typography.labelLarge,
    )
}

internal val conversationMenuIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.Ellipsis,
        contentDescription = stringResource(R.string.conversation_menu),
        tint = NibiColors.TextPrimary,
    )
}

internal val stopChoosingIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.X,
        contentDescription = stringResource(R.string.conversation_stop_choosing),
        tint = NibiColors.TextPrimary,
    )
}

/**
 * Same trash glyph as trashIcon, but announced as deleting the selected items.
 */
internal val deleteSelectedIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.Trash2,
        contentDescription = stringResource(R.string.conversation_delete_selected),
        tint = NibiColors.Danger,
    )
}

/**
 * Retry icon at 24 dp in the danger color, described with the shared try-again label.
 */
internal val retryIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.RefreshCw,
        contentDescription = stringResource(R.string.common_try_again),
        modifier = Modifier.size(24.dp),
        tint = NibiColors.Danger,
    )
}

/**
 * Love mascot drawn at 96 dp.
 */
internal val loveMascot: @Composable () -> Unit = {
    NibiMascot(NibiMascotKind.Love, Modifier.size(96.dp))
}

internal val groupOptionsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.Ellipsis,
        contentDescription = stringResource(R.string.group_options),
        tint = NibiColors.TextPrimary,
    )
}

internal val renameGroupLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.group_rename))
}

internal val renameGroupIcon: @Composable () -> Unit = {
    Icon(imageVector = NibiIcons.PenLine, contentDescription = null)
}

/**
 * The leave label and leaveGroupIcon both use the danger color.
 */
internal val leaveGroupLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.group_leave), color = NibiColors.Danger)
}

internal val leaveGroupIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.LogOut,
        contentDescription = null,
        tint = NibiColors.Danger,
    )
}

internal val settingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = NibiIcons.Settings,
        contentDescription = stringResource(R.string.home_settings),
        modifier = Modifier.size(26.dp),
        tint = NibiColors.TextPrimary,
    )
}

internal val unpinLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.home_unpin))
}

internal val pinIcon: @Composable () -> Unit = {
    Icon(imageVector = NibiIcons.Pin, contentDescription = null)
}

internal val pinLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.home_pin))
}

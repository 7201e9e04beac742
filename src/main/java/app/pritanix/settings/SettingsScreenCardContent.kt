/*
 * Renders one of two card bodies from a single object that can be passed as a one-argument
 * composable content lambda: kind 0 draws the profile row with name and picture buttons, and any
 * other kind draws the sticker library column. The two secondary constructors set the kind and
 * store their arguments in shared untyped fields, and Content casts those fields back for its
 * branch. Calls flow from invoke to body to Content. The picture menu's open state is shared with
 * SettingsScreenMenuAction items, which close the menu before running their action.
 */
package app.pritanix.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiSecondaryButton
import app.pritanix.domain.identity.Profile
import app.pritanix.feature.canvas.BandIcon
import app.pritanix.feature.canvas.BandTitle
import app.pritanix.feature.canvas.EmptyLibrary
import app.pritanix.feature.canvas.StatusChip
import app.pritanix.feature.canvas.StickerStudioViewModel
import app.pritanix.feature.canvas.StickerTile
import app.pritanix.staging.R

/**
 * Composable card content shared by two screens: [kind] 0 is the profile row of the settings
 * screen, any other value is the sticker library column of the sticker studio.
 */
class SettingsScreenCardContent private constructor(
    private val kind: Byte,
    private val viewModel: ViewModel,
    private val stateOrOnSelect: Any,
    private val profileOrFailed: Any,
    private val labelOrStickers: Any?,
    private val action: () -> Unit,
    private val menuOrBusy: MutableState<*>,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Sets kind 0. Arguments map in order: state to stateOrOnSelect, profile to profileOrFailed, s
     * to labelOrStickers as the default picture button label, function to action as the picture
     * picker, and state1 to menuOrBusy as the menu's open flag.
     */
    constructor(
        model: SettingsViewModel,
        state: SettingsUiState,
        profile: Profile,
        s: String,
        function: () -> Unit,
        state1: MutableState<Boolean>,
    ) : this(0, model, state, profile, s, function, state1)

    /**
     * Sets kind 1 with a different order: function goes to action as the create handler, function1
     * to stateOrOnSelect, state to profileOrFailed as the failure flag, state1 to labelOrStickers
     * as the list (null while loading), and state2 to menuOrBusy.
     */
    constructor(
        function: () -> Unit,
        model: StickerStudioViewModel,
        function1: (StickerStudioViewModel.Sticker) -> Unit,
        state: MutableState<Boolean>,
        state1: MutableState<List<StickerStudioViewModel.Sticker>?>,
        state2: MutableState<*>,
    ) : this(1, model, function1, state, state1, function, state2)

    // A composable lambda with one argument compiles to Function3(scope, composer, changed).
    private val body: @Composable (Any?) -> Unit = { scope -> Content(scope) }

    /**
     * Passes all three arguments to body unchanged, so the first one reaches Content as its scope
     * parameter.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? =
        (body as Function3<Any?, Any?, Any?, Any?>).invoke(o, o1, o2)

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun Content(scope: Any?) {
        // Every cast below relies on the constructor that set kind, and a mismatch throws
        // ClassCastException during composition. Kind 0 needs a RowScope for its weight modifiers,
        // while kind 1 never reads scope.
        when (kind.toInt()) {
            0 -> with(scope as RowScope) {
                val settingsViewModel = viewModel as SettingsViewModel
                val state = stateOrOnSelect as SettingsUiState
                val profile = profileOrFailed as Profile
                var label = labelOrStickers as String
                val onPickAvatar = action
                val menuExpanded = menuOrBusy as MutableState<Boolean>
                // Both buttons take weight 1f, so the row splits evenly between them.
                NibiSecondaryButton(
                    text = stringResource(R.string.settings_edit_name),
                    onClick = settingsViewModel::startEditingName,
                    modifier = Modifier.weight(1f),
                    icon = NibiIcons.Pencil,
                )
                Box(Modifier.weight(1f)) {
                    // Only the local label changes, and the stored s is kept. The text is replaced
                    // only when both values are null. With avatarPath set but avatarMediaId null,
                    // the button still shows s, yet a click opens the picker rather than the menu.
                    if (state.avatarPath == null && profile.avatarMediaId == null) {
                        label = stringResource(R.string.settings_add_picture)
                    }
                    // Disabled while savingAvatar is true, so neither the picker nor the menu can
                    // start during a save.
                    NibiSecondaryButton(
                        text = label,
                        onClick = {
                            // With an uploaded picture the menu opens, otherwise the picker does.
                            if (profile.avatarMediaId != null) {
                                menuExpanded.value = true
                            } else {
                                onPickAvatar()
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.savingAvatar,
                        icon = NibiIcons.Camera,
                    )
                    // Visibility follows menuExpanded on each composition. Dismissing the menu
                    // clears the flag, so the next click can open it again.
                    DropdownMenu(
                        expanded = menuExpanded.value,
                        onDismissRequest = { menuExpanded.value = false },
                        containerColor = NibiColors.SurfaceElevated,
                    ) {
                        // Kind 0 sets menuExpanded to false before calling onPickAvatar, so the
                        // menu is closed by the time the picker runs.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.settings_change_picture)) },
                            onClick = SettingsScreenMenuAction(onPickAvatar, menuExpanded, 0),
                        )
                        // Kind 1 behaves the same way as kind 0: it closes the menu, then calls
                        // removeAvatar.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.settings_remove_picture)) },
                            onClick = SettingsScreenMenuAction(settingsViewModel::removeAvatar, menuExpanded, 1),
                        )
                    }
                }
            }
            else -> {
                val stickerViewModel = viewModel as StickerStudioViewModel
                val onSelect = stateOrOnSelect as (StickerStudioViewModel.Sticker) -> Unit
                val uploadFailed = profileOrFailed as MutableState<Boolean>
                val stickers = labelOrStickers as MutableState<List<StickerStudioViewModel.Sticker>?>
                val onToggleUpload = action
                // The busy state stays typed as MutableState<*> and is handed to every tile
                // unchanged.
                val stickerBusy = menuOrBusy
                Column(Modifier.fillMaxWidth()) {
                    Row(
                        Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BandTitle(stringResource(R.string.sticker_library), Modifier.weight(1f))
                        // The plus icon and EmptyLibrary both call onToggleUpload, so the header
                        // and the empty view start the same action.
                        BandIcon(NibiIcons.Plus, stringResource(R.string.sticker_create), onToggleUpload, true)
                    }
                    // The error chip shows while uploadFailed is true, and nothing in this branch
                    // clears it.
                    if (uploadFailed.value) {
                        Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                            StatusChip(stringResource(R.string.sticker_failed), isError = true)
                        }
                    }
                    // Reads the list once, so all three checks see the same value. Null shows a
                    // spinner in a 160dp box, an empty list shows EmptyLibrary, and anything else
                    // shows the grid.
                    val list = stickers.value
                    if (list == null) {
                        Box(Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = NibiColors.Moss, strokeWidth = 2.dp)
                        }
                    } else if (list.isEmpty()) {
                        EmptyLibrary(onToggleUpload)
                    } else {
                        // Uses two fixed columns, so five stickers fill three rows with one tile
                        // in the last. Tiles are spaced 12dp apart inside 16dp side padding.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Each tile gets the same view model, select callback and busy state,
                            // and only the sticker differs.
                            items(list) { sticker ->
                                StickerTile(sticker, stickerViewModel, onSelect, stickerBusy)
                            }
                        }
                    }
                }
            }
        }
    }
}

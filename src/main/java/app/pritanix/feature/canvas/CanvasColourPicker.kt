package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import app.pritanix.core.ui.nibi.NibiColorPicker
import app.pritanix.core.ui.nibi.PickerSwatch
import app.pritanix.staging.R

/**
 * The fan's colour row: "More colours", which opens the colour picker, the colours of the palette
 * on show (tapping one takes it up) and a step to the next palette on the wheel. A colour used
 * from the picker goes to [onPick] and among the recent colours.
 */
@Composable
internal fun PaletteRow(
    chosen: Int,
    onPick: (Int) -> Unit,
    colours: ColourPickerViewModel = hiltViewModel(),
    canvas: CanvasViewModel = hiltViewModel(),
) {
    val shown by colours.shown.collectAsState()
    var picking by rememberSaveable { mutableStateOf(false) }
    val palette = shown.palettes.getOrNull(shown.index)
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp).testTag("paletteRow"),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AssistChip(onClick = { picking = true }, label = { Text(stringResource(R.string.colour_picker_more)) }, modifier = Modifier.testTag("colour:more"))
        for (argb in palette?.slots.orEmpty().filterNotNull()) {
            Box(Modifier.testTag("colour:${Integer.toHexString(argb)}")) {
                PickerSwatch(argb, argb == chosen, "#%06X".format(argb and 0xFFFFFF), 32.dp, ColourChosenAction(argb != chosen, false, canvas.feedback, { it?.let(onPick) }, argb))
            }
        }
        if (shown.palettes.size > 1) {
            AssistChip(onClick = { colours.step(1) }, label = { Text("›") }, modifier = Modifier.testTag("palette:next"))
        }
    }
    if (picking) {
        val recent by colours.recent.collectAsState()
        val palettes by colours.palettes.collectAsState()
        val shownId by colours.shownId.collectAsState()
        Dialog(onDismissRequest = { picking = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            NibiColorPicker(
                chosen,
                recent,
                palettes,
                onPick = { argb ->
                    colours.used(argb)
                    onPick(argb)
                    picking = false
                },
                onAdd = { argb -> colours.paletteEdited(); colours.add(argb, shownId) },
                onAddTo = { id, argb -> colours.paletteEdited(); colours.addTo(id, argb) },
                onRemoveFrom = { id, argb -> colours.paletteEdited(); colours.removeFrom(id, argb) },
                // A refused move closes the picker, then Artist is offered.
                onMove = { id, slot, activate -> colours.moveUnlessCapped(id, slot, activate) { picking = false; canvas.showArtistTools() } },
                modifier = Modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(24.dp)).background(Color.White),
            )
        }
    }
}

/**
 * Moves a palette as [move] does, unless it would make a second own palette active without
 * Artist: then nothing moves, [onRefused] runs and the answer is false. Built-in palettes and
 * palettes put to rest always move.
 */
internal fun ColourPickerViewModel.moveUnlessCapped(paletteId: String, slot: Int, activate: Boolean, onRefused: () -> Unit): Boolean {
    val target = palettes.value.firstOrNull { it.id == paletteId } ?: return true
    val others = palettes.value.count { it.active && !it.builtIn && it.id != paletteId }
    if (activate && !target.builtIn && !artist.value && others >= 1) {
        onRefused()
        return false
    }
    move(paletteId, slot, activate)
    return true
}

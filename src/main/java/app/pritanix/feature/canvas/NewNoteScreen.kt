package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiActionOverlay
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiOverlayRow
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import app.pritanix.core.ui.nibi.NibiColorPicker
import app.pritanix.core.ui.nibi.NibiIconDisc
import app.pritanix.staging.R

/**
 * The new-note chooser: start from a photo taken now, a photo from the gallery, or a blank page
 * of the paper colour picked in the row at its foot. Shown as an overlay card over the caller's
 * box, anchored [bottomOffset] dp above the bottom edge unless [centered].
 */
@Composable
fun NewNoteChooser(
    onCamera: () -> Unit,
    onGallery: () -> Unit,
    onPaper: (Int, String?) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    centered: Boolean = false,
    bottomOffset: Float = 0f,
    transformOrigin: TransformOrigin = TransformOrigin(1f, 1f),
    enterScale: Float = 0.9f,
) {
    // White paper and no style to begin with; the choice lives as long as the chooser.
    val choice = remember { NewNoteChoice(PaperPalette.colours[1] as Int, "") }
    val rows = listOf(
        NibiOverlayRow(NibiIcons.Camera, stringResource(R.string.new_note_camera), null, onClick = onCamera),
        NibiOverlayRow(NibiIcons.Image, stringResource(R.string.new_note_gallery), null, onClick = onGallery),
        // Uses the paper and style that choice holds at the moment of the click.
        NibiOverlayRow(
            NibiIcons.PenLine, stringResource(R.string.new_note_paper), null,
            trailing = { size -> CutAlign.PaperStyleCircle(choice.paper, choice.style, size.value, { choice.pickingStyle = true }) },
        ) {
            onPaper(choice.paper, choice.style)
        },
    )
    Box(modifier.fillMaxSize().testTag("new-note-chooser")) {
        NibiActionOverlay(
            visible = visible,
            rows = rows,
            onDismiss = onDismiss,
            bottomInset = bottomOffset.dp,
            title = stringResource(R.string.new_note_title),
            transformOrigin = transformOrigin,
            centered = centered,
            enterScale = enterScale,
            footer = { Box(Modifier.padding(horizontal = 12.dp)) { PaperRow(choice) } },
        )
        // Picking a style stores it and closes the styles; dismissing only closes them.
        if (visible && choice.pickingStyle) {
            CutAlign.PaperStyleGrid(
                choice.paper, choice.style, { choice.style = it; choice.pickingStyle = false }, { choice.pickingStyle = false },
                Modifier.fillMaxSize().padding(16.dp),
            )
        }
        PaperPicker(choice)
    }
}

/** While [choice] is picking a colour: the colour picker; the colour used becomes the paper. */
@Composable
internal fun PaperPicker(choice: NewNoteChoice) {
    if (!choice.pickingColour) return
    val colours = hiltViewModel<ColourPickerViewModel>()
    val recent by colours.recent.collectAsState()
    val palettes by colours.palettes.collectAsState()
    val shownId by colours.shownId.collectAsState()
    Dialog(onDismissRequest = { choice.pickingColour = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        NibiColorPicker(
            choice.paper,
            recent,
            palettes,
            onPick = { argb ->
                choice.paper = argb
                choice.pickingColour = false
            },
            onAdd = { argb -> colours.paletteEdited(); colours.add(argb, shownId) },
            onAddTo = { id, argb -> colours.paletteEdited(); colours.addTo(id, argb) },
            onRemoveFrom = { id, argb -> colours.paletteEdited(); colours.removeFrom(id, argb) },
            onMove = { id, slot, activate -> colours.moveUnlessCapped(id, slot, activate) {} },
            modifier = Modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(24.dp)).background(Color.White),
        )
    }
}

/**
 * The new-note options laid in a box (the widget's entry screen): a row each to start from a photo
 * taken now, a photo from the gallery or blank paper, sharing the height left above the paper row;
 * the chosen start goes to [onOption]. The rows' text is scaled down to fit a short box.
 */
@Composable
internal fun NewNoteOptionsCard(onOption: (NewNoteStart) -> Unit, modifier: Modifier = Modifier) {
    // White paper and no style to begin with, as in the chooser.
    val choice = remember { NewNoteChoice(PaperPalette.colours[1] as Int, "") }
    val rows = listOf(
        NibiOverlayRow(NibiIcons.Camera, stringResource(R.string.new_note_camera), null) { onOption(NewNoteStart.Camera) },
        NibiOverlayRow(NibiIcons.Image, stringResource(R.string.new_note_gallery), null) { onOption(NewNoteStart.Gallery) },
        // Uses the paper and style that choice holds at the moment of the click.
        NibiOverlayRow(
            NibiIcons.PenLine, stringResource(R.string.new_note_paper), null,
            trailing = { size -> CutAlign.PaperStyleCircle(choice.paper, choice.style, size.value, { choice.pickingStyle = true }) },
        ) {
            onOption(NewNoteStart.Paper(choice.paper, choice.style))
        },
    )
    BoxWithConstraints(modifier) {
        // Each row's height is what is left once 60 dp are kept back, split evenly.
        val rowHeight = (maxHeight - 60.dp) / rows.size
        val density = LocalDensity.current
        val typography = MaterialTheme.typography
        // The font scale that fits a title line and a helper line into a row after 18 dp, at least
        // half and never above the phone's own.
        val fitScale = (rowHeight.value - 18f) / (typography.bodyMedium.lineHeight.value + typography.titleMedium.lineHeight.value)
        val fontScale = minOf(density.fontScale, fitScale.coerceAtLeast(0.5f))
        if (choice.pickingStyle) {
            // While a style is being picked, the style grid fills the box in place of the rows.
            CutAlign.PaperStyleGrid(choice.paper, choice.style, { choice.style = it; choice.pickingStyle = false }, { choice.pickingStyle = false }, Modifier.fillMaxSize())
        } else {
            // The row's picture is its height less 16 dp, from 16 to 48 dp.
            val iconSize = minOf(48.dp, (rowHeight - 16.dp).coerceAtLeast(16.dp))
            CompositionLocalProvider(LocalDensity provides Density(density.density, fontScale)) {
                Column(Modifier.fillMaxSize()) {
                    for (row in rows) {
                        Row(
                            Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(12.dp))
                                .clickable(role = Role.Button, onClick = row.onClick).padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            NibiIconDisc(row.icon, size = iconSize)
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(row.title, color = NibiColors.TextPrimary, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1, style = typography.titleMedium)
                                row.helper?.let {
                                    Text(it, color = NibiColors.TextSecondary, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1, style = typography.bodyMedium)
                                }
                            }
                            row.trailing?.let { trailing ->
                                Spacer(Modifier.width(12.dp))
                                trailing(iconSize)
                            }
                        }
                    }
                    PaperRow(choice)
                }
            }
        }
    }
    PaperPicker(choice)
}

/** One swatch per palette colour, spread across the width; tapping one makes it the paper. */
@Composable
internal fun PaperRow(choice: NewNoteChoice) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The swatches share the width left after the row padding, capped at 40dp.
        val swatchSize = min(40.dp, (maxWidth - 8.dp) / 7f)
        // The 8dp subtracted above equals this start plus end padding. Change both together.
        Row(
            Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            for (item in PaperPalette.colours) {
                val colour = (item as Number).toInt()
                val label = stringResource(
                    when (colour) {
                        -15000801 -> R.string.paper_dark
                        -2299910 -> R.string.paper_blue
                        -2231836 -> R.string.paper_green
                        -598805 -> R.string.paper_pink
                        -2878 -> R.string.paper_yellow
                        -1 -> R.string.paper_white
                        else -> R.string.paper_custom
                    },
                )
                // A swatch is selected only on exact colour equality with choice.paper.
                PaperSwatch(
                    Modifier.background(Color(colour), RectangleShape),
                    colour == choice.paper,
                    label,
                    swatchSize,
                ) { choice.paper = colour }
            }
            // The custom swatch is selected exactly when the paper is none of the palette's: it shows
            // that paper then, else a colour wheel. Tapping it opens the colour picker.
            val custom = !PaperPalette.colours.contains(choice.paper)
            PaperSwatch(
                if (custom) Modifier.background(Color(choice.paper), RectangleShape)
                else Modifier.background(Brush.sweepGradient(listOf(Color.Red, Color.Yellow, Color.Green, Color.Cyan, Color.Blue, Color.Magenta, Color.Red))),
                custom,
                stringResource(R.string.paper_custom_colour),
                swatchSize,
            ) { choice.pickingColour = true }
        }
    }
}

/** A round paper sample; the chosen one wears a thicker Moss ring. */
@Composable
internal fun PaperSwatch(
    modifier: Modifier,
    selected: Boolean,
    label: String,
    size: Dp,
    onClick: () -> Unit,
) {
    // clip comes first so the colour in [modifier] fills a circle.
    Box(
        Modifier
            .size(size)
            .clip(CircleShape)
            .then(modifier)
            .border(if (selected) 3.dp else 1.dp, if (selected) NibiColors.Moss else NibiColors.Border, CircleShape)
            .semantics {
                contentDescription = label
                this.selected = selected
            }
            .clickable(role = Role.RadioButton, onClick = onClick),
    )
}

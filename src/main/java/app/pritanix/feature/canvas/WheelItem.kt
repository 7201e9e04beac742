package app.pritanix.feature.canvas

import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.brush.BrushPreset
import app.pritanix.domain.drawing.Tool

/** One entry of the tool wheel. */
sealed interface WheelItem {
    data class Brush(val tool: Tool) : WheelItem
    data class Preset(val preset: BrushPreset) : WheelItem
    data object Write : WheelItem
    data object Image : WheelItem
    data object Sticker : WheelItem
    data object Shape : WheelItem
    /** The way to the Artist tier, offered to those without it. */
    data object Artist : WheelItem
}

/** The id the wheel's saved order keeps for [item] (see ToolWheelSelection.defaultIds). */
fun WheelItem.preferenceId(): String = when (this) {
    is WheelItem.Brush -> "brush:${tool.name}"
    is WheelItem.Preset -> "preset:${preset.id}"
    WheelItem.Write -> "write"
    WheelItem.Image -> "image"
    WheelItem.Sticker -> "sticker"
    WheelItem.Shape -> "shape"
    WheelItem.Artist -> "artist"
}

/** Whether the item is held back without the Artist perk. */
fun WheelItem.needsArtist(): Boolean = when (this) {
    is WheelItem.Brush -> !ArtistGates.toolAllowed(tool, false)
    is WheelItem.Preset -> true
    else -> false
}

/** The preference ids of [presets]. */
fun presetIds(presets: List<BrushPreset>): List<String> = presets.map { "preset:${it.id}" }

/** Every wheel item: the offered brushes, the presets, then writing, image, sticker and shape. */
fun wheelItemsWith(presets: List<BrushPreset>): List<WheelItem> =
    app.pritanix.domain.drawing.Brushes.offered.map { WheelItem.Brush(it) } +
        presets.map { WheelItem.Preset(it) } +
        listOf(WheelItem.Write, WheelItem.Image, WheelItem.Sticker, WheelItem.Shape)

/*
 * Handles the selection of a wheel item. When the gesture was both dragged and tapped, only
 * onConfirm runs. Otherwise the callback that matches the item runs.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Tool
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class RadialWheelSelection(
    private val dragged: Boolean,
    private val tapped: Boolean,
    private val onConfirm: Function0<Unit>,
    private val item: WheelItem,
    private val onBrush: Function1<Tool, Unit>,
    private val onPreset: Function1<ShapeKind?, Unit>,
    private val onWrite: Function0<Unit>,
    private val onImage: Function0<Unit>,
    private val onSticker: Function0<Unit>,
    private val onShape: Function0<Unit>,
    private val onArtist: Function0<Unit>,
) : Function0<Unit> {

    override fun invoke() {
        // Both flags must be true, so a tap alone or a drag alone goes on to the per-item
        // callbacks.
        val confirmed = dragged && tapped
        if (confirmed) {
            onConfirm()
        } else {
            // Brush passes its tool, Preset passes null rather than any kind, and Write, Image,
            // Sticker, Shape and Artist each call their own callback with no arguments.
            when (item) {
                is WheelItem.Brush -> onBrush(item.tool)
                is WheelItem.Preset -> onPreset(null)
                WheelItem.Write -> onWrite()
                WheelItem.Image -> onImage()
                WheelItem.Sticker -> onSticker()
                WheelItem.Shape -> onShape()
                WheelItem.Artist -> onArtist()
            }
        }
    }
}

package app.pritanix.domain.billing

import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.photo.CameraFilter

/**
 * The free/paid split for studio features. Pure data: every check takes the [entitled] flag
 * explicitly, and anything outside the free sets needs the Artist perk.
 */
object ArtistGates {
    /** The tools usable without the Artist perk. */
    val FREE_TOOLS: Set<Tool> = setOf(
        Tool.PEN,
        Tool.BRUSH,
        Tool.FILL,
        Tool.ERASER,
        Tool.PENCIL,
        Tool.MARKER,
        Tool.CALLIGRAPHY,
    )

    /** The text fonts usable without the Artist perk. */
    val FREE_FONTS: Set<TextFont> = setOf(
        TextFont.CLASSIC,
        TextFont.HANDWRITTEN,
        TextFont.NEAT,
        TextFont.ROUNDED,
    )

    /** The frame styles usable without the Artist perk. */
    val FREE_FRAME_STYLES: Set<FrameStyle> = setOf(
        FrameStyle.PLAIN,
        FrameStyle.POLAROID,
        FrameStyle.STAMP,
    )

    /** May [tool] be selected for drawing? */
    fun toolAllowed(tool: Tool, entitled: Boolean): Boolean =
        entitled || tool in FREE_TOOLS

    /**
     * May [style] be applied to a sheet? The [current] style always stays allowed, so an
     * already-applied frame is never refused.
     */
    fun frameStyleAllowed(
        style: FrameStyle?,
        entitled: Boolean,
        current: FrameStyle? = null,
    ): Boolean =
        entitled || style in FREE_FRAME_STYLES || style == current

    /** May [filter] be applied to a shot? */
    fun cameraFilterAllowed(filter: CameraFilter, entitled: Boolean): Boolean =
        entitled || filter.free
}

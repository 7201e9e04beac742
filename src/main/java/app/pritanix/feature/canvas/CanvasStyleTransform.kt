package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.ImageFrame

/**
 * classId picks the target type: 0 recolors a TextWriting, any other value an ImageFrame, so the
 * item must match it.
 */
internal class CanvasStyleTransform(
    private val value: Int?,
    private val classId: Byte
) : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return when (classId.toInt()) {
            0 -> (item as TextWriting).copy(colorId = value)
            else -> {
                val frame = item as ImageFrame
                // A frame without a width gets a default one once a color is set.
                if (value == null || frame.width > 0f) {
                    frame.copy(colorId = value)
                } else {
                    frame.copy(colorId = value, width = 0.05f)
                }
            }
        }
    }
}

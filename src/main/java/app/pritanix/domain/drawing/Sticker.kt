package app.pritanix.domain.drawing

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A sticker placed on a drawing page. Stickers rotate around their centre. An image sticker
 * references its image through [imageId]; a text or shape sticker carries [text] or [shape]
 * instead. Height is derived from [width] and [aspectRatio].
 */
data class Sticker(
    val stickerId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val imageId: String,
    val center: NormalizedPoint,
    val width: Float,
    val rotationDegrees: Float = 0f,
    val aspectRatio: Float,
    val text: WrittenText? = null,
    val frame: ImageFrame? = null,
    val shape: PlacedShape? = null,
) {
    init {
        // Height is width divided by this ratio, so a zero or negative ratio would give no usable
        // height.
        require(aspectRatio > 0f) { "A sticker's aspect ratio must be positive." }
    }

    /** Whether this sticker draws an image, i.e. it carries neither [text] nor [shape]. */
    val hasImage: Boolean get() = text == null && shape == null

    /**
     * Whether the point lies inside this sticker's rotated box, widened by [halfInk] on every
     * side. The vertical offset is scaled by the canvas aspect so both axes share one unit.
     */
    fun covers(
        point: NormalizedPoint,
        canvas: CanvasAspectRatio,
        halfInk: Float,
    ): Boolean {
        val stickerHeightOverWidth = canvas.height.toFloat() / canvas.width
        val dx = point.x - center.x
        // Normalized y is a fraction of canvas height. Multiplying by height/width puts it in
        // width units: on a 1000×2000 canvas a dy of 0.1 becomes 0.2.
        val dy = (point.y - center.y) * stickerHeightOverWidth
        val angle = Math.toRadians(rotationDegrees.toDouble())
        val cosA = cos(angle).toFloat()
        val sinA = sin(angle).toFloat()
        // This rotates the offset by minus the sticker's angle, into its unrotated frame. At 90°,
        // an offset (0, 0.1) becomes local (0.1, 0).
        val localX = dx * cosA + dy * sinA
        val localY = -dx * sinA + dy * cosA
        // Half the height is width / aspectRatio / 2. A width of 0.4 at ratio 2 allows |localY| up
        // to 0.1 plus halfInk.
        return abs(localX) <= width / 2f + halfInk &&
            abs(localY) <= width / aspectRatio / 2f + halfInk
    }

    /**
     * Whether the point lands on the outline of this sticker's shape: within reach of any
     * outline segment, or, when the outline closes and [filled] is set, anywhere inside it.
     * Returns false for stickers without a shape.
     */
    fun touchesOutline(
        point: NormalizedPoint,
        canvas: CanvasAspectRatio,
        halfReach: Float,
        filled: Boolean,
    ): Boolean {
        val shape = this.shape ?: return false
        val stickerHeightOverWidth = canvas.height.toFloat() / canvas.width
        val dx = point.x - center.x
        val dy = (point.y - center.y) * stickerHeightOverWidth
        val angle = Math.toRadians(rotationDegrees.toDouble())
        val cosA = cos(angle).toFloat()
        val sinA = sin(angle).toFloat()
        val localX = dx * cosA + dy * sinA
        val localY = -dx * sinA + dy * cosA
        // The outline is built at the sticker's unrotated size, in the same local frame as localX
        // and localY.
        val outline = Shapes.outline(shape.kind, width, width / aspectRatio, shape.corner)
        val points = outline.points
        // The ink is the outline swept by half a stroke, so a touch anywhere on the drawn band
        // counts, not only on the centreline.
        val reach = halfReach + shape.strokeWidth / 2f
        if (filled && outline.closed) {
            // Even-odd ray casting test for the inside of the closed outline.
            var inside = false
            for (i in points.indices) {
                val (ax, ay) = points[i].let { (it.first.toFloat() to it.second.toFloat()) }
                val (bx, by) = points[(i + 1) % points.size]
                    .let { (it.first.toFloat() to it.second.toFloat()) }
                // The straddle test guarantees ay differs from by, so the division below never
                // divides by zero.
                if ((ay > localY) != (by > localY) &&
                    localX < ax + (localY - ay) * (bx - ax) / (by - ay)
                ) {
                    inside = !inside
                }
            }
            if (inside) return true
        }
        // The last point joins the first ONLY when the outline says so — a line or arrow must
        // never be tappable along the shape's own imaginary closing side.
        val edges = if (outline.closed) points.size else points.size - 1
        return (0 until edges).any { i ->
            val (ax, ay) = points[i].let { (it.first.toFloat() to it.second.toFloat()) }
            val (bx, by) = points[(i + 1) % points.size]
                .let { (it.first.toFloat() to it.second.toFloat()) }
            val segX = bx - ax
            val segY = by - ay
            val length = segX * segX + segY * segY
            // A zero-length segment measures distance to its single point. Clamping keeps the
            // nearest point between the segment's ends.
            val fraction =
                if (length == 0f) 0f else (((localX - ax) * segX + (localY - ay) * segY) / length).coerceIn(0f, 1f)
            val cx = ax + segX * fraction - localX
            val cy = ay + segY * fraction - localY
            sqrt(cx * cx + cy * cy) <= reach
        }
    }
}

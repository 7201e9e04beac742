package app.pritanix.core.ui.nibi

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path

/**
 * The one stroke style of the [NibiIcons]: outlined, not filled, with round caps and joins, as
 * [outline] draws. The black stroke is normally replaced by the Icon's tint.
 */
internal object LucideStyle {
    val stroke = SolidColor(Color.Black)
    const val width = 1.75f
    val cap = StrokeCap.Round
    val join = StrokeJoin.Round
}

/** Adds the subpaths built by [pathBuilder] as one path drawn in [style]. */
internal inline fun ImageVector.Builder.path(style: LucideStyle, pathBuilder: PathBuilder.() -> Unit): ImageVector.Builder =
    path(
        stroke = style.stroke,
        strokeLineWidth = style.width,
        strokeLineCap = style.cap,
        strokeLineJoin = style.join,
        pathBuilder = pathBuilder,
    )

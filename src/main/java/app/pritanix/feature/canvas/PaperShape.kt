package app.pritanix.feature.canvas

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import app.pritanix.domain.drawing.CanvasGeometry

/** The sheet's outline where it is shown: [box] (view pixels) with corners rounded by 18 px, whatever the layer's size. */
class PaperShape(private val box: CanvasGeometry.Box) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Rounded(RoundRect(box.left, box.top, box.left + box.width, box.top + box.height, CornerRadius(18f)))
}

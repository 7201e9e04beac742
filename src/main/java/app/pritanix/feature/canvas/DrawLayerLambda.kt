/*
 * Two draw callbacks split one piece of content between recording and showing a GraphicsLayer,
 * keyed on the same visible flag. RecordLayerLambda records the node's content into the layer on
 * every draw and draws it in place only while hidden. DrawLayerLambda draws that layer somewhere
 * else only while visible, so with a shared State the content appears in exactly one of the two
 * places.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.node.LayoutNodeDrawScope

class DrawLayerLambda(
    private val layer: androidx.compose.ui.graphics.layer.GraphicsLayer,
    private val visible: State<Boolean>,
) : (androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit {
    override fun invoke(drawScope: androidx.compose.ui.graphics.drawscope.DrawScope) {
        // The flag is read inside the draw pass, so toggling the State needs no new callback
        // object.
        if (visible.value) {
            with(drawScope) { drawLayer(layer) }
        }
    }
}

class RecordLayerLambda(
    private val layer: GraphicsLayer,
    private val visible: State<Boolean>,
) : (LayoutNodeDrawScope) -> Unit {
    override fun invoke(drawScope: LayoutNodeDrawScope) {
        with(drawScope) {
            // The content always goes into the layer; it is drawn in place only while hidden.
            layer.record(block = DrawContentLambda(drawScope))
            if (!visible.value) {
                drawLayer(layer)
            }
        }
    }
}

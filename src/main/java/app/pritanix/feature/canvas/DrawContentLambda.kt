/*
 * Calls drawContent on the captured node scope when invoked, leaving the draw scope passed in
 * unused.
 */
package app.pritanix.feature.canvas

class DrawContentLambda(
    private val scope: androidx.compose.ui.node.LayoutNodeDrawScope,
) : (androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit {
    override fun invoke(drawScope: androidx.compose.ui.graphics.drawscope.DrawScope) {
        scope.drawContent()
    }
}

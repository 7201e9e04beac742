/*
 * Bundles a node, a coordinator and a rect supplier so the bringIntoView localRect helper can run
 * later as a plain () -> Rect.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.NodeCoordinator

/**
 * Delegates to the `localRect` helper of [BringIntoViewResponderNode.bringIntoView].
 */
internal class LocalRectAction(
    private val node: BringIntoViewResponderNode,
    private val coordinator: NodeCoordinator,
    private val rect: () -> Rect?,
) : () -> Rect {
    /**
     * Nothing is cached: each invoke calls the helper again with the same three stored arguments.
     */
    override fun invoke(): Rect = BringIntoViewResponderNode.`bringIntoView$localRect`(node, coordinator, rect)
}

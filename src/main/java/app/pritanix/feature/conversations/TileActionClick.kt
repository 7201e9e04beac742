/*
 * Click handler for a tile menu entry: it runs onDone first, then applies the action picked by
 * kind to the tile's conversation.
 */
package app.pritanix.feature.conversations

internal class TileActionClick(
    private val onDone: () -> Unit,
    private val actions: TileActions,
    private val tile: HomeTile,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        val kind = this.kind
        val tile = tile
        val actions = actions
        val onDone = this.onDone
        // Kind 0 unpins, 1 pins, and any other value removes the whole tile rather than acting on
        // the conversation id.
        when (kind.toInt()) {
            0 -> {
                onDone()
                actions.unpin(tile.conversation.conversationId)
            }

            1 -> {
                onDone()
                actions.pin(tile.conversation.conversationId)
            }

            else -> {
                onDone()
                actions.remove(tile)
            }
        }
    }
}

/*
 * Wraps TileActions calls in zero-argument lambdas bound to one tile. The open, new-note and
 * fit-toggle wrappers pass the tile's conversation id, while the repair-streak and remove wrappers
 * pass the whole tile.
 */
package app.pritanix.feature.conversations

/**
 * Callbacks that forward a tile interaction to [TileActions]. The `Boolean` variants report the
 * interaction as handled.
 */
private fun tileOpenCallback(
    actions: TileActions,
    tile: HomeTile,
): () -> Unit =
    {
        actions.open(tile.conversation.conversationId)
    }

private fun tileNewNoteAction(
    actions: TileActions,
    tile: HomeTile,
): () -> Boolean =
    {
        actions.newNote(tile.conversation.conversationId)
        true
    }

private fun tileRepairStreakAction(
    actions: TileActions,
    tile: HomeTile,
): () -> Boolean =
    {
        actions.repairStreak(tile)
        true
    }

private fun tileRemoveAction(
    actions: TileActions,
    tile: HomeTile,
): () -> Boolean =
    {
        actions.remove(tile)
        true
    }

private fun tileToggleFitCallback(
    actions: TileActions,
    tile: HomeTile,
): () -> Unit =
    {
        actions.toggleFit(tile.conversation.conversationId)
    }

/**
 * Makes the same call as tileRepairStreakAction, but returns Unit for callers that expect no
 * result.
 */
private fun tileActionCallback(
    actions: TileActions,
    tile: HomeTile,
): () -> Unit =
    {
        actions.repairStreak(tile)
    }

/**
 * Boolean counterpart of tileOpenCallback, making the same open call.
 */
private fun tileOpenAction(
    actions: TileActions,
    tile: HomeTile,
): () -> Boolean =
    {
        actions.open(tile.conversation.conversationId)
        true
    }

/*
 * Streams a note's comments, each list paired with that note's read-state value, into the supplied
 * collector; a null note id emits a single empty list with 0 instead of observing the repository.
 */
package app.pritanix.feature.canvas

import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.domain.comment.Comment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class CommentsFlatMapTransform(private val comments: CommentRepositoryImpl) :
  suspend (FlowCollector<Pair<List<Comment>, Long>>, String?) -> Unit {
  override suspend fun invoke(collector: FlowCollector<Pair<List<Comment>, Long>>, noteId: String?) {
    val flow: Flow<Pair<List<Comment>, Long>> =
      if (noteId == null) flowOf(emptyList<Comment>() to 0L) else {
        // Emits again whenever either source emits, once both have emitted; a note absent from the
        // read states pairs with 0.
        combine(
          comments.observe(noteId),
          comments.observeReadState(),
        ) { list, readStates -> list to (readStates[noteId] ?: 0L) }
      }
    collector.emitAll(flow)
  }
}

/*
 * Packs scroll, mode and annotations unchanged into one Triple, as a three-argument suspend
 * function.
 */
package app.pritanix.feature.canvas

internal class CommentTripleCombiner : suspend (Pair<*, *>, String?, List<*>) -> Triple<Pair<*, *>, String?, List<*>> {
  override suspend operator fun invoke(scroll: Pair<*, *>, mode: String?, annotations: List<*>) =
    Triple(scroll, mode, annotations)
}

/*
 * Gives releasing the fill's kept resource the block type that coroutine builders such as launch
 * accept.
 */
package app.pritanix.feature.canvas

import kotlinx.coroutines.CoroutineScope

/** Releases the fill's `kept` resource. */
class BucketFillKeptRelease(private val fill: BucketFill) : suspend CoroutineScope.() -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    fill.kept.release()
  }
}

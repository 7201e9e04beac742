/*
 * Wraps one bucket fill with a fixed point, tolerance and color as a plain function value.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.NormalizedPoint

/** Calls [BucketFill.at] with the captured arguments. */
class BucketFillAtCall(
  private val fill: BucketFill,
  private val point: NormalizedPoint,
  private val tolerance: Float,
  private val colorArgb: Int,
) : () -> Unit {
  /**
   * Each call repeats the same fill with unchanged arguments.
   */
  override fun invoke() {
    fill.at(point, tolerance, colorArgb)
  }
}

/*
 * Turns a frame time in nanoseconds into whole milliseconds, dropping the remainder.
 */
package app.pritanix.guide

class FrameNanosToMillis : (Long) -> Long {

    override fun invoke(frameTimeNanos: Long): Long {
        return frameTimeNanos / 1000000
    }
}

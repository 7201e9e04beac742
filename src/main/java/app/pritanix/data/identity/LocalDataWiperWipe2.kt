package app.pritanix.data.identity

import kotlinx.coroutines.CancellationException

/**
 * Runs one step, swallowing any failure except cancellation so the remaining steps still run.
 */
internal inline fun best(step: () -> Unit) {
    try {
        step()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (throwable: Throwable) {
        Unit // one step failing must not stop the rest
    }
}

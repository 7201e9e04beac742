package app.pritanix.billing

import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.awaitLogIn
import com.revenuecat.purchases.awaitLogOut

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/** Re-log the RevenueCat user whenever our session changes. */
internal object SessionCollector : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        try {
            // Logs out only when not already anonymous; a null session for an anonymous user does
            // nothing.
            if (value != null) Purchases.sharedInstance.awaitLogIn(value)
            else if (!Purchases.sharedInstance.isAnonymous) Purchases.sharedInstance.awaitLogOut()
        } catch (e: CancellationException) {
            // Rethrown so cancelling the collecting scope still stops collection.
            throw e
        } catch (e: Throwable) {
            // Other failures are ignored; only cancellation propagates.
        }
    }
}

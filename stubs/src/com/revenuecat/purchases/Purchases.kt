// Stand-in for RevenueCat (com.revenuecat:purchases, removed from the build): answers unpaid. Offerings exist
// (a current offering with MONTHLY and ANNUAL packages and their prices), a purchase never succeeds, and
// customer info holds no active entitlement. Only code among the tests may switch it to paid
// ([Purchases.paidForTests]); the app's own entitlement check (the backend's /me/entitlements) stays in force.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.PricingPhase
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.SubscriptionOption

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String, val appUserID: String?) {
    class Builder(private val context: Context, private val apiKey: String) {
        private var appUserID: String? = null
        fun appUserID(appUserID: String?): Builder = apply { this.appUserID = appUserID }
        fun build(): PurchasesConfiguration = PurchasesConfiguration(context, apiKey, appUserID)
    }
}

class Purchases private constructor(appUserID: String?) {
    @Volatile var appUserID: String = appUserID ?: anonymousId()
        private set

    val isAnonymous: Boolean get() = appUserID.startsWith(ANONYMOUS_PREFIX)

    internal fun logIn(id: String): CustomerInfo { appUserID = id; return customerInfo() }
    internal fun logOut(): CustomerInfo {
        if (isAnonymous) throw PurchasesException(PurchasesError(PurchasesErrorCode.LogOutWithAnonymousUserError))
        appUserID = anonymousId()
        return customerInfo()
    }

    internal fun customerInfo(): CustomerInfo = CustomerInfo(
        appUserID,
        EntitlementInfos(paidForTests?.let { mapOf(ENTITLEMENT to EntitlementInfo(ENTITLEMENT, true, it)) } ?: emptyMap()),
    )

    internal fun offerings(): Offerings {
        val offering = Offering("default", emptyList())
        val packages = listOf(
            Package("\$rc_monthly", PackageType.MONTHLY, Product("artist_monthly", Price("€3.99", 3_990_000, "EUR"), Period(1, Period.Unit.MONTH, "P1M"), Period(7, Period.Unit.DAY, "P7D")), offering.identifier),
            Package("\$rc_annual", PackageType.ANNUAL, Product("artist_annual", Price("€29.99", 29_990_000, "EUR"), Period(1, Period.Unit.YEAR, "P1Y"), null), offering.identifier),
        )
        val current = Offering(offering.identifier, packages)
        return Offerings(current, mapOf(current.identifier to current))
    }

    internal fun purchase(params: PurchaseParams): PurchaseResult {
        if (paidForTests == null) {
            throw PurchasesTransactionException(
                PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "Purchases are not available here"),
                userCancelled = false,
            )
        }
        // No billing flow is launched and params.activity is not used; with paidForTests set, the
        // purchase succeeds at once, while the real SDK opens the store's purchase screen on that
        // activity.
        return PurchaseResult(StoreTransaction(params.pkg.product.id, System.currentTimeMillis()), customerInfo())
    }

    companion object {
        private const val ANONYMOUS_PREFIX = "\$RCAnonymousID:"
        const val ENTITLEMENT = "artist"

        /**
         * Only stored here; nothing in this class reads it, whereas in the SDK it sets how much
         * the library logs.
         */
        @JvmStatic var logLevel: LogLevel = LogLevel.INFO

        @Volatile private var shared: Purchases? = null

        @JvmStatic
        val sharedInstance: Purchases
            get() = shared ?: throw UninitializedPropertyAccessException("Purchases has not been configured")

        /**
         * The API key and context are not used and no server is contacted; each call replaces the
         * shared instance with a fresh one for the given app user ID.
         */
        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration.appUserID).also { shared = it }

        /**
         * Test-only: when set, purchases succeed and customer info carries the entitlement until this time
         * (null: unpaid, the default). Only code among the tests may set it.
         */
        @VisibleForTesting
        @Volatile var paidForTests: Long? = null

        private fun anonymousId() = ANONYMOUS_PREFIX + java.util.UUID.randomUUID().toString().replace("-", "")
    }
}

suspend fun Purchases.awaitOfferings(): Offerings = offerings()
suspend fun Purchases.awaitPurchase(purchaseParams: PurchaseParams): PurchaseResult = purchase(purchaseParams)
/**
 * created is always false here, while the real SDK reports whether the log-in made a new
 * RevenueCat customer.
 */
suspend fun Purchases.awaitLogIn(appUserID: String): LogInResult = LogInResult(logIn(appUserID), created = false)
suspend fun Purchases.awaitLogOut(): CustomerInfo = logOut()
suspend fun Purchases.awaitCustomerInfo(): CustomerInfo = customerInfo()

class PurchaseParams private constructor(val activity: Activity, val pkg: Package) {
    class Builder(private val activity: Activity, private val pkg: Package) {
        fun build(): PurchaseParams = PurchaseParams(activity, pkg)
    }
}

enum class PackageType { UNKNOWN, CUSTOM, LIFETIME, ANNUAL, SIX_MONTH, THREE_MONTH, TWO_MONTH, MONTHLY, WEEKLY }

class Package(val identifier: String, val packageType: PackageType, val product: StoreProduct, val offering: String)

class Offering(val identifier: String, val availablePackages: List<Package>) {
    val monthly: Package? get() = availablePackages.firstOrNull { it.packageType == PackageType.MONTHLY }
    val annual: Package? get() = availablePackages.firstOrNull { it.packageType == PackageType.ANNUAL }
}

class Offerings(val current: Offering?, val all: Map<String, Offering>)

class EntitlementInfo(val identifier: String, val isActive: Boolean, val expirationDateMillis: Long?)
class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo> get() = all.filterValues { it.isActive && (it.expirationDateMillis ?: Long.MAX_VALUE) > System.currentTimeMillis() }
}
class CustomerInfo(val originalAppUserId: String, val entitlements: EntitlementInfos)

class StoreTransaction(val productId: String, val purchaseTime: Long)
class PurchaseResult(val storeTransaction: StoreTransaction, val customerInfo: CustomerInfo)
class LogInResult(val customerInfo: CustomerInfo, val created: Boolean)

enum class PurchasesErrorCode {
    UnknownError, PurchaseCancelledError, StoreProblemError, PurchaseNotAllowedError, PurchaseInvalidError,
    ProductNotAvailableForPurchaseError, ProductAlreadyPurchasedError, NetworkError, PaymentPendingError,
    LogOutWithAnonymousUserError, ConfigurationError,
}

class PurchasesError(val code: PurchasesErrorCode, val underlyingErrorMessage: String? = null) {
    val message: String get() = underlyingErrorMessage ?: code.name
}

open class PurchasesException(val error: PurchasesError) : Exception(error.message) {
    val code: PurchasesErrorCode get() = error.code
}

class PurchasesTransactionException(error: PurchasesError, val userCancelled: Boolean) : PurchasesException(error)

/** The store product behind a package: a subscription with a price and, for the monthly one, a free week. */
private class Product(
    override val id: String,
    override val price: Price,
    override val period: Period,
    trial: Period?,
) : StoreProduct {
    override val defaultOption: SubscriptionOption = SubscriptionOption(
        listOfNotNull(trial?.let { PricingPhase(it, Price("Free", 0, price.currencyCode)) }, PricingPhase(period, price)),
    )
}

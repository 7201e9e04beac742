package app.pritanix.billing

import android.app.Activity
import android.content.Context

import app.pritanix.data.identity.SessionStore
import app.pritanix.domain.billing.ArtistPlan
import app.pritanix.domain.billing.PlanPeriod
import app.pritanix.domain.billing.PurchaseOutcome

import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.PurchasesTransactionException
import com.revenuecat.purchases.awaitOfferings
import com.revenuecat.purchases.awaitPurchase
import com.revenuecat.purchases.models.Period

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Billing backed by the RevenueCat SDK. The RevenueCat user id follows **our** session user (logged in
 * while a user is signed in, logged out otherwise).
 *
 * Until [start] has run, [plans] is empty. [purchase] returns [PurchaseOutcome.FAILED] for a plan that
 * [plans] did not list or while the RevenueCat user is anonymous.
 */
@Singleton
class RevenueCatPurchases @Inject constructor(
    @ApplicationContext private val context: Context,
    private val session: SessionStore,
) {
    /** Gates every RevenueCat path; always on. */
    private val enabled: Boolean = true

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Set once [start] completes; [plans] stays empty before then. */
    private var started = false

    /**
     * Maps a listed plan's id to the native package that backs it, filled by [plans] (the products are
     * resolved there anyway) so [purchase] can launch without re-fetching offerings — and so the two
     * always agree on the ids.
     */
    @Volatile private var packages: Map<String, Package> = emptyMap()

    /**
     * Configures with the session's current user before watching for changes, so the first
     * RevenueCat user already matches; started is set last, so plans stays empty if configure
     * throws.
     */
    suspend fun start() {
        if (!enabled) return
        Purchases.logLevel = LogLevel.ERROR
        Purchases.configure(
            PurchasesConfiguration.Builder(context, NibiConfig.revenueCatKey)
                .appUserID(session.session.first()) // null ⇒ anonymous until sign-in runs
                .build(),
        )
        // Runs on the class's own scope, so start returns while the RevenueCat user keeps
        // following later session changes.
        scope.launch {
            session.session.collect(SessionCollector)
        }
        started = true
    }

    suspend fun plans(): List<ArtistPlan> {
        if (!enabled || !started) return emptyList()
        val offerings = try {
            Purchases.sharedInstance.awaitOfferings()
        } catch (e: PurchasesException) {
            // A failed offerings fetch looks the same to callers as having no plans.
            return emptyList()
        }
        val current = offerings.current ?: return emptyList()
        val listed = current.availablePackages.mapNotNull { pkg ->
            val period = when (pkg.packageType) {
                PackageType.MONTHLY -> PlanPeriod.MONTHLY
                PackageType.ANNUAL -> PlanPeriod.YEARLY
                else -> return@mapNotNull null // only the monthly/yearly plans we ship
            }
            pkg to ArtistPlan(
                id = pkg.identifier,
                period = period,
                price = pkg.product.price.formatted,
                trialDays = pkg.product.defaultOption?.freePhase?.billingPeriod?.let { trial ->
                    when (trial.unit) {
                        Period.Unit.DAY -> trial.value
                        // Weekly trials are converted to days, e.g. a 2-week free phase gives 14;
                        // month or year trials give null.
                        Period.Unit.WEEK -> trial.value * 7
                        else -> null
                    }
                },
            )
        }
        // Replaced on every call, so purchase only accepts ids from the latest listing.
        packages = listed.associate { (pkg, plan) -> plan.id to pkg }
        // Order follows PlanPeriod's natural ordering, not the offering's package order.
        return listed.map { it.second }.sortedBy { it.period }
    }

    suspend fun purchase(activity: Activity, plan: ArtistPlan): PurchaseOutcome {
        val pkg = packages[plan.id] ?: return PurchaseOutcome.FAILED
        // Refused while anonymous, so no purchase is made without a logged-in RevenueCat user.
        if (!enabled || Purchases.sharedInstance.isAnonymous) return PurchaseOutcome.FAILED
        return try {
            Purchases.sharedInstance.awaitPurchase(PurchaseParams.Builder(activity, pkg).build())
            PurchaseOutcome.PURCHASED
        } catch (e: PurchasesTransactionException) {
            when {
                e.userCancelled -> PurchaseOutcome.CANCELLED
                // A pending payment is reported apart from failure; only transaction exceptions
                // are caught, others reach the caller.
                e.error.code == PurchasesErrorCode.PaymentPendingError -> PurchaseOutcome.PENDING
                else -> PurchaseOutcome.FAILED
            }
        }
    }
}

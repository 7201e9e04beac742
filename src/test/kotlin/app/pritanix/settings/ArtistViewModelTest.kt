package app.pritanix.settings

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.pritanix.billing.RevenueCatPurchases
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.analytics.UsageStore
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.stubs.backend.LocalBackend
import com.revenuecat.purchases.Purchases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The paywall against the billing stand-in and the replacement server: Artist shows only once the server says so. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArtistViewModelTest {
    private val backend = LocalBackend().start()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val database = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).build()

    private var session: SessionStore? = null

    @After fun stop() {
        signOut(session)
        Purchases.paidForTests = null
        database.close()
        backend.shutdown()
    }

    @Test fun aPurchaseShowsArtistOnlyAfterTheServerConfirmsIt() = runBlocking {
        val (api, session) = signedIn(context, backend, "ann@x.org")
        this@ArtistViewModelTest.session = session
        val purchases = RevenueCatPurchases(context, session).apply { start() }
        val model = ArtistViewModel(
            EntitlementRepositoryImpl(api, AppPreferences(context), Dispatchers.IO),
            purchases,
            UsageRecorderImpl(UsageStore(database.usageDayDao()), GlobalScope),
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).get()
        val plan = purchases.plans().first()

        // The stand-in answers unpaid: the purchase fails.
        model.buyPlan(activity, plan)
        assertEquals(BuyOutcome.FAILED, model.uiState.value.buyOutcome)

        // Paid in the store (tests only), but the server does not know it: no Artist, and restore finds nothing.
        Purchases.paidForTests = Long.MAX_VALUE
        model.buyPlan(activity, plan)
        assertNull(model.uiState.value.buyOutcome)
        model.restorePurchases()
        assertEquals(RestoreOutcome.NOTHING_FOUND, model.uiState.value.restoreOutcome)
        assertFalse(model.entitlements.artist.first().activeAt(System.currentTimeMillis()))

        // Once the server records the purchase, restore confirms it.
        backend.recordPurchase("ann@x.org", System.currentTimeMillis() + 86_400_000L)
        model.restorePurchases()
        assertNull(model.uiState.value.restoreOutcome)
        assertTrue(model.entitlements.artist.first().activeAt(System.currentTimeMillis()))
    }
}

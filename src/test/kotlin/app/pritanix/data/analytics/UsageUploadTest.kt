/*
 * Runs the usage pipeline end to end against the replacement server. A recorder on a movable clock
 * writes one count per day into an in-memory Room store. A UsageWorker, built by a hand-written
 * factory around a UsageReporter, uploads those days. The backend's analytics map shows what
 * arrived. A second run, after sharing is switched off, deletes them again.
 */
package app.pritanix.data.analytics

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.stubs.Account
import app.pritanix.stubs.backend.LocalBackend
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsageUploadTest {
    private val backend = LocalBackend().start()

    @After fun stop() = backend.shutdown()

    /** The usage worker sends the closed days in batches of 31, and an owed erase deletes them on the server. */
    @Test fun closedDaysAreSentThenErased() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val api = Account(backend, "usage@x.org").api

        val db = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).build()
        // Starting 40 days back keeps all 33 recorded days in the past, so each counts as a closed
        // day.
        var day = LocalDate.now().minusDays(40)
        // The recorder reads the date from this lambda, so moving day moves its clock.
        val recorder = UsageRecorderImpl(UsageStore(db.usageDayDao()), this, { day }).apply { enabled = true }
        // 33 days make two batches of 31: one batch of 31 and one of 2. Flushing each day stores
        // its count before the date moves on.
        repeat(33) {
            recorder.count("sessions")
            recorder.flush()
            day = day.plusDays(1)
        }
        val preferences = AppPreferences(context)
        preferences.setUsageSharingSynced(true)
        val worker = TestListenableWorkerBuilder<UsageWorker>(context).setWorkerFactory(object : androidx.work.WorkerFactory() {
            override fun createWorker(appContext: android.content.Context, workerClassName: String, workerParameters: androidx.work.WorkerParameters) =
                UsageWorker(appContext, workerParameters, UsageReporter(appContext, api, preferences, recorder))
        }).build()

        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // Both batches land under a single key on the server, 33 days in all.
        assertEquals(33, backend.state.analytics.values.single().size)
        // Days that were sent are removed from the local store.
        assertEquals(emptyList<Any>(), recorder.store.days())

        // Turning sharing off after it was on owes an erase; the next run deletes the server's
        // data and clears the owed flag.
        preferences.setUsageSharingSynced(false)
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertEquals(emptyMap<String, Any>(), backend.state.analytics)
        assertEquals(false, preferences.usageEraseOwed.first())
        db.close()
    }
}

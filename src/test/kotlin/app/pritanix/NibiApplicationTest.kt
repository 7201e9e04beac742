/*
 * Checks that starting the app under Robolectric wires WorkManager to Hilt. The application has a
 * Hilt worker factory, has exactly one job under each of three unique-work names, and has written
 * a scheduling marker to a private preferences file. It then installs local keystore and messaging
 * replacements and builds each listed worker through the app's factory, asserting every built
 * instance has the requested class.
 */
package app.pritanix

import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import app.pritanix.data.analytics.UsageWorker
import app.pritanix.data.outbox.OutboxWorker
import app.pritanix.data.push.GroupAccessRevokedWorker
import app.pritanix.data.push.NotePushSyncWorker
import app.pritanix.data.push.ProfileRefreshWorker
import app.pritanix.data.push.PushTokenWorker
import app.pritanix.data.repository.StickerLibraryWorker
import app.pritanix.feature.widget.WidgetRefreshWorker
import app.pritanix.stubs.firebase.LocalMessaging
import app.pritanix.stubs.keystore.LocalAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NibiApplicationTest {
    /** onCreate builds the Hilt graph, hands WorkManager the Hilt worker factory and schedules outbox, profile and usage work. */
    @Test fun startSchedulesWorkThroughHilt() {
        val app = ApplicationProvider.getApplicationContext<NibiApplication>()
        assertTrue(app.workManagerConfiguration.workerFactory is HiltWorkerFactory)
        val work = WorkManager.getInstance(app)
        for (name in listOf("outbox-send", "profile-refresh-hourly", "usage-daily")) {
            // The name doubles as the assertion message, so a failure says which unique work is
            // missing or duplicated; a size of 1 rules out both.
            assertEquals(name, 1, work.getWorkInfosForUniqueWork(name).get().size)
        }
        // The default of -1 makes an absent key fail the check instead of reading as some stored
        // value.
        assertEquals(108L, app.getSharedPreferences("outbox-scheduler", Context.MODE_PRIVATE).getLong("scheduled-version", -1))
        LocalAndroidKeyStore.install()
        LocalMessaging.install(app)
        // Every worker the app schedules is built by the factory with its injected dependencies.
        for (worker in listOf(OutboxWorker::class, ProfileRefreshWorker::class, PushTokenWorker::class, NotePushSyncWorker::class,
            GroupAccessRevokedWorker::class, StickerLibraryWorker::class, UsageWorker::class, WidgetRefreshWorker::class)) {
            val built: ListenableWorker = TestListenableWorkerBuilder.from(app, worker.java).setWorkerFactory(app.workManagerConfiguration.workerFactory).build()
            // Comparing the exact class catches a factory that hands back a different worker type
            // for the requested one.
            assertEquals(worker.java, built.javaClass)
        }
    }
}

package app.pritanix.data.analytics

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.auth.FirebaseAuth
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@RunWith(RobolectricTestRunner::class)
class UsageUploadTest {
    private val backend = LocalBackend().start()

    @After fun stop() = backend.shutdown()

    /** The usage worker sends the closed days in batches of 31, and an owed erase deletes them on the server. */
    @Test fun closedDaysAreSentThenErased() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("usage@x.org", "secret1")
        backend.verifyEmail("usage@x.org")
        val token = "Bearer " + FirebaseAuth.getInstance().currentUser!!.getIdToken(true).result.token
        var device: String? = null
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", token).apply { device?.let { header("X-Device-Id", it) } }.build())
        }.build()
        val api = Retrofit.Builder().baseUrl(backend.url).client(client)
            .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
            .build().create(ControlPlaneApi::class.java)
        device = api.enrollInstallation(token, EnrollmentRequestDto("usage-install", "key", displayName = "Usage")).deviceId

        val db = Room.inMemoryDatabaseBuilder(context, NibiDatabase::class.java).build()
        var day = LocalDate.now().minusDays(40)
        val recorder = UsageRecorderImpl(UsageStore(db.usageDayDao()), this, { day }).apply { enabled = true }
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
        assertEquals(33, backend.state.analytics.values.single().size)
        assertEquals(emptyList<Any>(), recorder.store.days())

        preferences.setUsageSharingSynced(false)
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertEquals(emptyMap<String, Any>(), backend.state.analytics)
        assertEquals(false, preferences.usageEraseOwed.first())
        db.close()
    }
}

package app.pritanix

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import app.pritanix.billing.RevenueCatPurchases
import app.pritanix.data.analytics.UsageTracker
import app.pritanix.data.outbox.WorkManagerOutboxScheduler
import app.pritanix.data.push.ProfileRefreshWorker
import app.pritanix.data.push.WorkManagerProfileRefreshScheduler
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.domain.stylus.SPenEvent
import app.pritanix.spen.SPenEject
import app.pritanix.spen.SPenLifecycle
import app.pritanix.spen.SPenLifecycleReceiver
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class NibiApplication : Hilt_NibiApplication(), androidx.work.Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    // WorkManager builds its workers through Hilt, so the workers get their injected dependencies.
    override val workManagerConfiguration: androidx.work.Configuration
        get() = androidx.work.Configuration.Builder().setWorkerFactory(workerFactory).build()

    // Resolved lazily so the dependencies are only built when onCreate first touches them.
    @Inject
    lateinit var outboxScheduler: dagger.Lazy<WorkManagerOutboxScheduler>

    @Inject
    lateinit var profileRefresh: dagger.Lazy<WorkManagerProfileRefreshScheduler>

    @Inject
    lateinit var usageTracker: dagger.Lazy<UsageTracker>

    @Inject
    lateinit var sPen: SPenLifecycle

    @Inject
    lateinit var sPenEject: dagger.Lazy<SPenEject>

    @Inject
    lateinit var comments: dagger.Lazy<CommentRepositoryImpl>

    @Inject
    lateinit var purchases: dagger.Lazy<RevenueCatPurchases>

    // Before API 33 there is no per-app language support, so the stored language tag is applied
    // to the base context here.
    override fun attachBaseContext(base: Context) {
        val applied = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            base.getSharedPreferences("app_language", MODE_PRIVATE)
                .getString("tag", null)
                ?.let { Configuration(base.resources.configuration).also { c -> c.setLocales(LocaleList(Locale.forLanguageTag(it))) } }
                ?.let(base::createConfigurationContext)
        } else null
        // With no stored tag, or on API 33 and later, applied is null and the unchanged base
        // context is attached.
        super.attachBaseContext(applied ?: base)
    }

    override fun onCreate() {
        super.onCreate()

        // Listens for S Pen insertion broadcasts.
        val receiver = SPenLifecycleReceiver("runtime")
        val filter = IntentFilter("com.samsung.pen.INSERT")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the exported flag is passed explicitly, since the insertion
            // broadcast comes from outside the app.
            @Suppress("WrongConstant")
            registerReceiver(receiver, filter, null, null, Context.RECEIVER_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(receiver, filter, null, null, 0)
        }
        // Pulling the pen out does what the stylus settings ask.
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            sPen.events.filter { it == SPenEvent.REMOVED }.collect { sPenEject.get().onRemoved() }
        }

        // Outbox work is replaced once whenever the stored schedule version differs, and kept otherwise.
        val outboxPrefs = getSharedPreferences("outbox-scheduler", MODE_PRIVATE)
        // The -1 default never matches, so a first launch always takes REPLACE. Raising
        // OUTBOX_SCHEDULE_VERSION forces exactly one REPLACE on the next launch.
        val reschedule = outboxPrefs.getLong("scheduled-version", -1L) != OUTBOX_SCHEDULE_VERSION
        outboxScheduler.get().enqueue(if (reschedule) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP)
        if (reschedule) {
            // This is written only after enqueue returns, so if enqueue throws, the next launch
            // replaces again.
            outboxPrefs.edit().putLong("scheduled-version", OUTBOX_SCHEDULE_VERSION).apply()
        }

        val refreshScheduler = profileRefresh.get()
        // KEEP leaves an already scheduled job untouched, so relaunching does not restart the
        // hourly period.
        refreshScheduler.workManager.enqueueUniquePeriodicWork(
            "profile-refresh-hourly",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<ProfileRefreshWorker>(1, TimeUnit.HOURS).build(),
        )

        val commentRepository = comments.get()
        // This runs in the process scope, so onCreate does not wait for the retry.
        ProcessLifecycleOwner.get().lifecycleScope.launch { commentRepository.retryBlocked() }

        // The clock is a lambda, so it is read afresh at each call.
        usageTracker.get().start { System.currentTimeMillis() }

        // start suspends while it reads the session; it runs in the process scope so onCreate returns at once.
        ProcessLifecycleOwner.get().lifecycleScope.launch { purchases.get().start() }
    }

    companion object {
        private const val OUTBOX_SCHEDULE_VERSION = 108L
    }
}

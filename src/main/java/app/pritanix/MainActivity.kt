package app.pritanix

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.util.TypedValue
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.pritanix.core.designsystem.theme.NibiTheme
import app.pritanix.core.designsystem.theme.enableNibiEdgeToEdge
import app.pritanix.core.feedback.LocalFeedback
import app.pritanix.core.ui.nibi.NibiConfirmDialog
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.push.LiveInviteCoordinator
import app.pritanix.data.repository.DrawingUpdatesImpl
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.update.AvailableUpdate
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.stylus.StylusKeys
import app.pritanix.feature.live.LiveSessionController
import app.pritanix.guide.GuideOverlay
import app.pritanix.navigation.NibiLinks
import app.pritanix.settings.TermsQuestion
import app.pritanix.staging.R
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /** Hilt-injected live-session controller. */
    @Inject lateinit var live: LiveSessionController
    /** Hilt-injected; counts the entry events this activity sees. */
    @Inject lateinit var usage: UsageRecorderImpl
    /** Hilt-injected; the in-app feedback, supplied to every screen below. */
    @Inject lateinit var feedback: Feedback
    /** Hilt-injected live-invite coordinator. */
    @Inject lateinit var liveInvites: LiveInviteCoordinator
    /** Hilt-injected drawing-updates repository. */
    @Inject lateinit var drawingUpdates: DrawingUpdatesImpl

    /** The activity-scoped main view model. */
    private val mainViewModel by viewModels<MainViewModel>()

    /** Admitted intents that arrive after first launch (when the activity is reused rather than
     *  recreated), handed to the UI through a channel. */
    private val freshIntents = Channel<Intent>(Channel.BUFFERED)

    override fun attachBaseContext(newBase: Context) {
        var context = newBase
        // Before Android 13 the in-app language choice is applied to the base context here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            val tag = context.getSharedPreferences("app_language", Context.MODE_PRIVATE).getString("tag", null)
            if (tag != null) {
                val configuration = Configuration(context.resources.configuration)
                configuration.setLocales(LocaleList(Locale.forLanguageTag(tag)))
                context = context.createConfigurationContext(configuration)
            }
        }
        // The possibly relocalized context must be handed to super here; resources read later come
        // from whatever context was attached.
        super.attachBaseContext(context)
    }

    /**
     * On Android 13 and later the context passes through unchanged. Before that, a missing "tag"
     * preference also leaves it unchanged, so the system locale applies.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Count only a fresh launch, not a recreation.
        if (savedInstanceState == null) countEntry(intent)

        // Replace an intent the link guard rejects with a bare launcher intent.
        if (!NibiLinks.admits(intent)) {
            // Counting above runs first, so a rejected intent is still counted. After this, every
            // later read of the activity's intent sees the bare launcher intent.
            setIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            )
        }

        // Pre-13 only: supply the task description label, icon and color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            applyLaunchSurfaceIdentity()
        }

        // Runs alongside composition; setContent does not wait for it.
        lifecycleScope.launch { mainViewModel.prepareWriter() }
        // While started, the live session's editor state holds back invite notifications.
        lifecycleScope.launch { observeInEditor() }

        // Draw the content under the system bars.
        enableNibiEdgeToEdge()
        setContent {
            CompositionLocalProvider(LocalFeedback provides feedback) {
                NibiTheme {
                    // ``viewModel()`` is activity-scoped, so this is the activity's own MainViewModel.
                    val viewModel = viewModel<MainViewModel>()
                    val startDestination by viewModel.startDestination.collectAsStateWithLifecycle()
                    val isRegistered by viewModel.isRegistered.collectAsStateWithLifecycle()
                    val signedOut by viewModel.signedOut.collectAsStateWithLifecycle()

                    // ``signedOut`` is one-shot, so it is consumed once it turns true.
                    LaunchedEffect(signedOut) { if (signedOut) mainViewModel.consumeSignedOut() }

                    // Both the notification request and the terms question are composed only for
                    // registered users.
                    if (isRegistered) RequestNotificationPermission()

                    // In-app update prompt.
                    val update = viewModel.update.collectAsStateWithLifecycle().value
                    if (update != null) {
                        val body = when (update) {
                            is AvailableUpdate.OnDownloadLink ->
                                stringResource(R.string.update_body, update.versionName)
                            AvailableUpdate.OnPlay -> stringResource(R.string.update_body_store)
                        }
                        NibiConfirmDialog(
                            title = stringResource(R.string.update_title),
                            message = body,
                            confirmLabel = stringResource(R.string.update_confirm),
                            onConfirm = {
                                viewModel.confirmUpdate(this@MainActivity, update)
                            },
                            onDismiss = viewModel::dismissUpdate,
                            destructive = false,
                            dismissLabel = stringResource(R.string.update_later),
                        )
                    }

                    if (isRegistered) TermsQuestion()

                    Scaffold(modifier = Modifier.fillMaxSize()) { contentPadding ->
                        // Nothing is shown until the start route resolves.
                        val destination = startDestination ?: return@Scaffold
                        // The guide cards of the screens reached below show over them.
                        GuideOverlay {
                            NibiNavHost(
                                appState = AppState(
                                    startDestination = destination,
                                    isRegistered = isRegistered,
                                    freshIntents = freshIntents.receiveAsFlow(),
                                ),
                                modifier = Modifier.padding(contentPadding),
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The property is read once, so the check and the launch use the same view model instance.
        val viewModel = mainViewModel
        if (viewModel.eagerLinkPrepared) {
            // Launched in the view model's scope, so the check outlives this stop/start cycle. It
            // is requested again on every start while eagerLinkPrepared holds.
            viewModel.viewModelScope.launch { viewModel.requestUpdateCheck() }
        }
        // Tied to the activity's lifecycle scope, so this work is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch { liveInvites.prepareCatchUp() }
        lifecycleScope.launch { checkDrawingUpdates() }
    }

    override fun onResume() {
        super.onResume()
        live.appReturnedToForeground()
    }

    /**
     * Leave the live room when the app actually leaves the screen while it shows the session's
     * note and at least one peer link is authenticated.
     */
    override fun onStop() {
        super.onStop()
        // A rotation or other configuration change stops and recreates the activity; skipping it
        // keeps the room joined across the recreation.
        if (!isChangingConfigurations) {
            // A blank viewing id is excluded, so two blank ids never count as viewing the
            // session's note.
            if (live.viewingNoteId.isNotBlank() &&
                live.viewingNoteId == live.sessionNoteId &&
                live.links.values.any { it.authenticated }
            ) {
                val current = live.current
                if (current != null) {
                    live.leaveRoom(current.session, current.deviceId, current.userId, true)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The reused activity keeps the first onCreate intent, so a later one is counted and
        // handed over explicitly.
        countEntry(intent)

        // Rejected intents are counted but never reach the UI.
        if (!NibiLinks.admits(intent)) return
        // The result of trySend is ignored. With a BUFFERED channel, an intent arriving while the
        // buffer is full is dropped rather than suspending this callback.
        freshIntents.trySend(intent)
    }

    fun countEntry(intent: Intent) {
        val value = when {
            // Checks run in order. An intent with host "widget" that also carries a live-invite
            // extra counts as a widget tap. An intent matching none of the cases records nothing.
            intent.data?.host == "widget" -> "widget_taps"
            intent.data?.host == "note" -> "notification_opens"
            intent.hasExtra("app.pritanix.extra.LIVE_INVITE_ID") ->
                "notification_opens"
            else -> return
        }
        usage.count(value)
    }

    /**
     * Stylus keys are handled first; the volume keys trigger the cut-align shortcut while one is
     * registered. Everything else falls through to ordinary keyboard handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A true result from the stylus dispatcher ends handling here, before the volume-key
        // check.
        if (StylusKeys.dispatch(event)) return true
        if (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP || event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // With no listener registered, volume keys fall through to the default handling and
            // change the volume as usual.
            CutAlign.listener?.let { bump ->
                // Ignore key auto-repeat.
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) bump()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /** Mirrors [onKeyDown]: a volume key is consumed on release while a cut-align shortcut is registered. */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (StylusKeys.dispatch(event)) return true
        if (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP || event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            CutAlign.listener?.let { bump ->
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) bump()
                // Consuming the release as well keeps the matching up event out of the default
                // volume handling.
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Give the recents entry the app's label, a 96dp rendering of the launcher icon and the
     * theme's primary color.
     */
    @Suppress("DEPRECATION")
    private fun applyLaunchSurfaceIdentity() {
        // Without a drawable, no task description is set at all.
        val icon = getDrawable(R.mipmap.ic_launcher)
            ?: return
        // 96dp at density 2.75 gives 264 px; toInt truncates any fraction.
        val sizePx = (96 * resources.displayMetrics.density).toInt()
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, sizePx, sizePx)
        icon.draw(Canvas(bitmap))
        val typedValue = TypedValue()
        // If the attribute does not resolve, typedValue.data keeps its initial 0, so the color
        // falls back to 0.
        theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true)
        val label = applicationInfo.loadLabel(packageManager).toString()
        // Only a fully opaque primary color is used; otherwise the color is left at 0.
        val color = typedValue.data.takeIf { it ushr 24 == 255 } ?: 0
        setTaskDescription(
            ActivityManager.TaskDescription(
                label,
                bitmap,
                color,
            ),
        )
    }
}

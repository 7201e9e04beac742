package app.pritanix

import android.content.Context
import android.os.Build
import androidx.activity.ComponentActivity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.identity.TermsRepositoryImpl
import app.pritanix.data.push.LiveInviteCoordinator
import app.pritanix.data.push.WorkManagerPushTokenScheduler
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.data.update.ReleaseRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.conversation.ConversationType
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.valueOrNull
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.identity.Profile
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.core.environment.ServiceOrigins
import app.pritanix.domain.live.PendingLiveInvite
import app.pritanix.domain.update.AvailableUpdate
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import app.pritanix.feature.live.LiveSessionController
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * State for the app's root navigation: device registration, sign-out and
 * available updates, plus preparing the eager live link.
 *
 * Device registration is the gate; the profile is identity and is looked up
 * separately.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val identityRepository: IdentityRepository,
    internal val pushTokenScheduler: WorkManagerPushTokenScheduler,
    private val relationships: InvitationRepositoryImpl,
    private val conversations: ConversationRepository,
    internal val liveInvites: LiveInviteCoordinator,
    internal val live: LiveSessionController,
    internal val releases: ReleaseRepositoryImpl,
    private val entitlements: EntitlementRepositoryImpl,
    private val terms: TermsRepositoryImpl,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    internal val _startDestination = MutableStateFlow<String?>(null)
    val startDestination: StateFlow<String?> = _startDestination.asStateFlow()

    internal val _signedOut = MutableStateFlow(false)
    val signedOut: StateFlow<Boolean> = _signedOut.asStateFlow()

    /** Whether this device is registered; starts out as `false`. */
    val isRegistered: StateFlow<Boolean> =
        identityRepository.isRegistered
            .dropWhile { !it }
            .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)

    /** The profile, cache-first, falling back to a fetch. */
    suspend fun cachedOrFetchedProfile(): Profile? =
        identityRepository.cachedProfile().valueOrNull()
            ?: identityRepository.profile().valueOrNull()

    internal var wasRegistered = false

    /** Registration state as last seen by the push and live-invite collector. */
    private var pushRegistered = false

    internal var invitePrepared = false

    internal var eagerLinkPrepared = false

    /** Whether the app was installed from Google Play; decides where updates come from. */
    private val viaPlay: Boolean

    /** An available release, or null. */
    internal val _update = MutableStateFlow<AvailableUpdate?>(null)
    val update: StateFlow<AvailableUpdate?> = _update.asStateFlow()

    init {
        // Whether the app was installed from Google Play.
        val installer = if (Build.VERSION.SDK_INT >= 30)
            // API 30 and up use the install source; older releases fall back to the deprecated
            // call.
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        else @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        // A null installer name counts as not installed from Play.
        viaPlay = installer == "com.android.vending"

        // Ask the server (or the store) whether a newer build is out.
        viewModelScope.launch { checkForUpdates(this@MainViewModel, context, viaPlay) }

        // The start route and the once-per-model work of a registered device follow the flag.
        viewModelScope.launch {
            identityRepository.isRegistered.collect { registrationChanged(this, it) }
        }

        // Drives the push and live-invite plumbing off registration state.
        viewModelScope.launch {
            // Only a change in the flag acts: repeated values are ignored and a leading false does
            // nothing, so the first true after start always counts as registering.
            identityRepository.isRegistered.collect { registered ->
                if (registered && !pushRegistered) {
                    // Set before the calls below so that a repeated true emitted during them is
                    // not treated as a new registration.
                    pushRegistered = true
                    println("device registered: re-asserting push token")
                    if (BuildConfig.EDITION == "fd") {
                        pushTokenScheduler.schedulePushTokenUpsert(/* kickNow = */ true)
                    }
                    if (BuildConfig.EDITION == "fd") {
                        entitlements.identify()?.let { println(it) }
                    }
                } else if (!registered && pushRegistered) {
                    // A sign-out: drop the push token and the live-invite state.
                    pushRegistered = false
                    if (BuildConfig.EDITION == "fd") {
                        pushTokenScheduler.schedulePushTokenClear()
                    }
                    // Runs in every edition; only the token clear and the suspend depend on it.
                    liveInvites.releaseForegroundAssertion()
                    if (BuildConfig.EDITION == "fd") liveInvites.suspend()
                }
                // else: no change in the registration state, nothing to do.
            }
        }
    }

    /**
     * Routes to home or onboarding. wasRegistered latches on the first true, so only a false after
     * it is a sign-out. The eager-link work and the invite answers run once per model.
     */
    private suspend fun registrationChanged(scope: kotlinx.coroutines.CoroutineScope, value: Boolean) {
        if (value) {
            wasRegistered = true
        } else if (wasRegistered) {
            _signedOut.value = true
        }
        _startDestination.value = if (value) "home" else "onboarding"
        if (value) scope.launch { terms.check() }
        // Each start of a registered phone tells the server again which revision format this build reads.
        if (value) scope.launch { announceReaderCapability(identityRepository) }
        if (value && !eagerLinkPrepared) {
            eagerLinkPrepared = true
            scope.launch { entitlements.refresh() }
            live.warmUp(false)
            prepareEagerLink()
        }
        if (value && !invitePrepared) {
            invitePrepared = true
            viewModelScope.launch { prepareInviteAnswers() }
        }
    }

    /** Keeps at most two pending live invites prepared and answers the held ones. */
    internal suspend fun prepareInviteAnswers() {
        val profile = cachedOrFetchedProfile() ?: return
        liveInvites.pending.collect { answerInvites(it, profile) }
    }

    private suspend fun answerInvites(value: List<PendingLiveInvite>, profile: Profile) {
        val controller = live
        val keys = value.map { it.inviteId }
        val preparedInvites = controller.preparedInvites
        // Close prepared invites that are no longer pending.
        for (key in preparedInvites.keys.filter { it !in keys }) {
            controller.closePreparedInvite(key, "it is not on the table any more")
        }
        for (key in keys) {
            if (!preparedInvites.containsKey(key)) {
                // At most two invites stay prepared; the one expiring first makes room.
                if (preparedInvites.size >= 2) {
                    val oldest = preparedInvites.entries.minByOrNull { it.value.bootstrap?.expiresAtMillis ?: Long.MAX_VALUE }
                    if (oldest != null) {
                        controller.closePreparedInvite(oldest.key, "another invitation is in front of you")
                    }
                }
                val job = controller.sessionScope.launch {
                    controller.prepareInvite(key, profile.userId, profile.deviceId)
                }
                // Registered before the completion handler, which runs at once for a finished job.
                controller.preparingInvites[key] = job
                job.invokeOnCompletion { controller.onInviteDone(key, job) }
            }
        }
        // Answered invites are dropped from the pending list.
        for (inviteId in controller.answerHeldInvites(value, profile.userId, profile.deviceId)) {
            liveInvites.forget(inviteId)
        }
    }

    /** Opens the store listing or the staging download for [update]; the prompt closes either way. */
    fun confirmUpdate(activity: ComponentActivity, update: AvailableUpdate) {
        _update.value = null
        when (update) {
            is AvailableUpdate.OnDownloadLink -> try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ServiceOrigins.app + "api/v1/app/download")))
            } catch (_: Throwable) {
            }
            AvailableUpdate.OnPlay -> runCatching {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
                        .setPackage("com.android.vending"),
                )
            }.onFailure {
                // Without the store app, the web listing of the same package.
                try {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")),
                    )
                } catch (_: Throwable) {
                }
            }
        }
    }

    fun dismissUpdate() {
        _update.value = null
    }

    /** Asks again whether a newer build is out (each start while the device is registered). */
    suspend fun requestUpdateCheck() = checkForUpdates(this, context, viaPlay)

    /** A sign-out was seen; the flag is one-shot. */
    fun consumeSignedOut() {
        _signedOut.value = false
    }

    /** Refreshes the entitlements when they are older than five minutes, before any drawing starts. */
    suspend fun prepareWriter() = refreshEntitlementsIfStale(entitlements)

    /**
     * Open a watch session with a friend before they are calling, so an invite
     * can be delivered over a link that is already up.
     */
    suspend fun prepareEagerLink() {
        val relResult = relationships.relationships()
        val rels = relResult.valueOrNull()
        val friends = rels.orEmpty()
            .filter { it.type == RelationshipType.PARTNER }
            .map { it.peerUserId }
            .toSet()
        // Peers of every relationship type; friends above holds only partners.
        val peers = rels.orEmpty().map { it.peerUserId }.toSet()
        if (peers.isEmpty()) {
            // An empty list and a failed lookup both end here; the suffix tells them apart in the
            // log.
            val why = if (relResult is AppResult.Failure) " (relationship lookup failed)" else ""
            println("NibiLive: nobody to prepare a link for$why")
            return
        }

        val convs = conversations.conversations().valueOrNull()
        // A direct conversation with any peer, preferring one with a partner.
        val friendDm = convs.orEmpty()
            .filter { it.type == ConversationType.DIRECT }
            .filter { it.members.any { m -> m.userId in peers } }
            .sortedByDescending { dm -> dm.members.any { it.userId in friends } }
            .firstOrNull()
        if (friendDm == null) {
            println("NibiLive: no direct conversation with a friend")
            return
        }
        // The cached profile is used first, so a fetch only happens when there is nothing cached.
        val profile = cachedOrFetchedProfile()
        if (profile == null) {
            println("NibiLive: no profile, so no device to open a link with")
            return
        }

        // Leave an authenticated link, an open note or a running session alone.
        if (live.links.values.any { it.authenticated }) return
        if (live.viewingNoteId.isNotBlank()) return
        if (live.job?.isActive == true) return

        // Only useful while the app is in the foreground.
        if (!liveInvites.foreground.isForeground()) return

        // Own device and user id, not the peer's.
        live.log("preparing the eager link")
        live.warmUp(true)
        live.start(
            friendDm.conversationId,
            null,
            null,
            profile.deviceId,
            false,
            profile.userId,
        )

        // Replace any earlier watch over the eager link.
        live.eagerWatch?.cancel()
        // Runs in the session's scope, so it does not end when this view model is cleared.
        live.eagerWatch = live.sessionScope.launch {
            // Follow the link events until the app is awake with the link up.
            coroutineScope {
                // A set, so repeated events for the same epoch and generation count once.
                val sessions = mutableSetOf<Pair<Int, Int>>()
                var woke = false

                val events = launch {
                    live.linkEvents.collect { e ->
                        sessions.add(e.epoch to e.generation)
                        if (e.up) woke = true
                    }
                }

                // The check runs only when the foreground state emits (its current state on
                // collection, then each change), so the wait ends on the first emission
                // after two distinct sessions or an up event. For example, events (1,0), (1,0),
                // (1,1) give two pairs.
                liveInvites.foreground.changes.first { sessions.size >= 2 || woke }
                // While the collector runs, coroutineScope cannot return, so it is stopped once
                // the wait ends.
                events.cancel()
            }
        }
    }
}

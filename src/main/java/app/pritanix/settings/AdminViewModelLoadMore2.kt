package app.pritanix.settings

import android.content.Context
import android.net.Uri
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.repeatOnLifecycle
import app.pritanix.data.gif.NoteGifExporterImpl
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.home.TilePlacement
import app.pritanix.domain.live.LiveInviteBootstrap
import app.pritanix.domain.note.GifKind
import app.pritanix.domain.widget.WidgetContent
import app.pritanix.feature.canvas.GpuCanvasFeed
import app.pritanix.feature.canvas.NoteHistoryViewModel
import app.pritanix.feature.canvas.StickerStudioViewModel
import app.pritanix.feature.canvas.nearestTurn
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.conversations.HomeViewModel
import app.pritanix.feature.invitations.GooglePick
import app.pritanix.feature.invitations.OnboardingViewModel
import app.pritanix.feature.invitations.pickGoogleAccount
import app.pritanix.feature.live.LiveSessionController
import app.pritanix.feature.widget.WidgetEntryViewModel
import app.pritanix.feature.widget.WidgetKeys
import app.pritanix.feature.widget.storeWidgetContent
import app.pritanix.renderer.GpuCanvasView
import app.pritanix.renderer.rgbaOf
import com.google.firebase.datastorage.JavaDataStorage
import com.revenuecat.purchases.common.checkpoints.CheckpointsConfigProvider
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigBlobFetcher
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigManager
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigTopic
import com.revenuecat.purchases.common.workflows.WorkflowsConfigProvider
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Appends the next page of admin search results for the current query, starting after the given
 * cursor. On success the new people are added after those already listed, with no check for
 * duplicates, and nextCursor is replaced by the one returned. On failure failed is set. Both
 * branches clear loadingMore, so another page can be requested afterwards.
 */
internal suspend fun loadAdminPage(model: AdminViewModel, state: AdminUiState, cursor: String) {
    val admin = model.admin
    val result = appResultOf(admin.io) { admin.searchAdmins(state.query, cursor).getOrThrow() }
    // update applies the change to the latest state, so the new page is appended to whatever list
    // is current at that moment. The state parameter is read only for its query.
    model._uiState.update {
        when (result) {
            is AppResult.Success -> it.copy(
                people = it.people + result.value.people,
                nextCursor = result.value.nextCursor,
                loadingMore = false
            )

            is AppResult.Failure -> it.copy(loadingMore = false, failed = true)
        }
    }
}

internal suspend fun applyBackground(bitmap: ImageBitmap?, feed: GpuCanvasFeed, view: GpuCanvasView) {
    // The bitmap is converted off the main thread on Dispatchers.Default. A null bitmap yields a
    // null picture, which clears the background but still takes a new generation number.
    val decoded = bitmap?.let { withContext(Dispatchers.Default) { it.asAndroidBitmap() } }
    val picture = decoded?.let {
        GpuCanvasView.Picture(0f, it.width, it.height, it.rgbaOf())
    }
    view.background = picture
    // The number is raised before the upload is queued, for example from 3 to 4. The same number
    // is stored in feed.sentBackground next to the source bitmap, so the feed records which
    // generation it last sent.
    val number = view.backgroundNumber + 1
    view.backgroundNumber = number
    // Run on the render side; the number tells which background generation the picture belongs to
    view.commands.add { view.uploadBackground(picture, number) }
    view.requestFrame()
    feed.sentBackground = Pair(bitmap, number)
}

internal suspend fun exportGif(
    impl: NoteGifExporterImpl,
    model: NoteHistoryViewModel,
    kind: GifKind
) {
    // Progress callbacks are forwarded to the view model while the export runs.
    val result = impl.export(kind, model.noteId) { progress -> model.onExportProgress(progress) }
    // exporting is cleared in both outcomes. Success keeps the exported path. Failure keeps the
    // kind that failed instead.
    model._uiState.update {
        when (result) {
            is AppResult.Success -> it.copy(exporting = null, exportedPath = result.value)
            is AppResult.Failure -> it.copy(exporting = null, exportKind = kind)
        }
    }
}

internal suspend fun animateRadial(
    animatable: Animatable<Float, *>,
    selected: MutableState<Int>,
    items: MutableState<List<*>>
) {
    // nearestTurn derives the resting value from the current angle, the selected index and the
    // item count. A damping ratio of 0.85 is below 1, so the spring may overshoot slightly before
    // it settles.
    val resting = nearestTurn(animatable.value, selected.value, items.value.size)
    animatable.animateTo(
        targetValue = resting,
        animationSpec = spring(dampingRatio = 0.85f)
    )
}

internal suspend fun pickSticker(
    model: StickerStudioViewModel,
    cursor: String,
    onUri: (String) -> Unit
) {
    // On success the local copy's path is turned into a file URI string for onUri. On failure only
    // _failed is set, and onUri is not called.
    val result = model.library.localCopy(cursor)
    when (result) {
        is AppResult.Success -> onUri(Uri.fromFile(File(result.value)).toString())
        is AppResult.Failure -> model._failed.value = true
    }
}

internal suspend fun scrollToTile(
    tiles: List<TilePlacement>,
    state: MutableState<String>,
    pager: PagerState
) {
    // The first tile whose id matches the stored value decides the page. If no tile matches, no
    // scrolling happens.
    tiles.firstOrNull { it.id == state.value }?.let { pager.animateScrollToPage(it.page) }
}

internal suspend fun loadComments(model: HomeViewModel, cursor: String, other: String) {
    // Returns without doing anything when the model has no comments repository. Otherwise load
    // runs on that repository's io context.
    val repository = model.comments ?: return
    withContext(repository.io) { repository.load(cursor, other) }
}

internal suspend fun toggleHomeTile(model: HomeViewModel, tiles: Set<String>, cursor: String) {
    val homeLayout = model.homeLayout
    // The flag is the inverse of current membership. For example, with tiles {"a"}, cursor "a"
    // gives visible false, which hides it, while "b" gives true.
    val visible = cursor !in tiles
    homeLayout.edit {
        homeLayout.setVisible(it, cursor, visible)
    }
}

internal suspend fun pickAccount(model: OnboardingViewModel, context: Context, cursor: String) {
    // If the account pick is cancelled, the model still hears GooglePick.Cancelled before the
    // exception is rethrown, so the coroutine stays cancelled. Other exceptions propagate without
    // googlePicked being called.
    val pick = try {
        pickGoogleAccount(context, cursor)
    } catch (e: CancellationException) {
        model.googlePicked(GooglePick.Cancelled)
        throw e
    }
    model.googlePicked(pick)
}

internal suspend fun checkInvite(
    controller: LiveSessionController,
    cursor: String,
    bootstrap: LiveInviteBootstrap
): Boolean {
    val invites = controller.invites
    // The invite is started on the invites' io context. Success maps to true. Failure is logged
    // and maps to false.
    val result = appResultOf(invites.io) {
        invites.start(bootstrap.inviteId, bootstrap.negotiationId, cursor)
    }
    return when (result) {
        is AppResult.Success -> true
        is AppResult.Failure -> {
            controller.log("the invitation was already over")
            false
        }
    }
}

internal suspend fun observeLifecycle(
    registry: LifecycleRegistry,
    state: WidgetEntryViewModel,
    cursor: MutableState<Long>
) {
    // observe runs only while the lifecycle is at least RESUMED. repeatOnLifecycle cancels the
    // block when the lifecycle drops below that state and restarts it on return. The call suspends
    // until the lifecycle is destroyed.
    registry.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        state.observe(cursor)
    }
}

internal fun storeContent(
    preferences: MutablePreferences,
    content: WidgetContent,
    cursor: String,
    shownByMe: Boolean
): MutablePreferences {
    // Content is written only when the stored conversation matches cursor and at least one of
    // three holds: the content has no note, it carries a preview, or no preview is stored yet. For
    // example, with the same conversation, a noteId, a null previewPath and a stored preview,
    // keepVisible is false and the preferences come back unchanged.
    val keepVisible = preferences[WidgetKeys.conversationId] == cursor &&
        (content.noteId == null || content.previewPath != null ||
            preferences[WidgetKeys.previewPath] == null)
    if (!keepVisible) return preferences
    // Writes go to a copy, so the passed-in preferences object is not modified by this call.
    return preferences.toMutablePreferences().apply {
        storeWidgetContent(content)
        this[WidgetKeys.shownByMe] = shownByMe
    }
}

internal suspend fun produceValue(impl: ProduceStateScope<Any?>, context: Context) {
    // resolveZone runs on Dispatchers.IO, and its result becomes the produced state's value.
    val value = withContext(Dispatchers.IO) { resolveZone(context) }
    impl.value = value
}

internal suspend fun readPreference(storage: JavaDataStorage, key: Preferences.Key<*>, fallback: Any?): Any? {
    // Only the first emitted snapshot is read. An empty flow or a missing key both return
    // fallback.
    val preferences = storage.dataStore.data.firstOrNull()
    return preferences?.get(key) ?: fallback
}

internal suspend fun writePreference(storage: JavaDataStorage, key: Preferences.Key<Long>, value: Long): Preferences {
    // edit returns the preferences as they are after the write.
    return storage.dataStore.edit { it[key] = value }
}

internal suspend fun resolveCheckpoints(cursor: String, provider: CheckpointsConfigProvider): Pair<String, Any?> {
    val manager = provider.manager
    // Bytes are resolved on the manager's ioDispatcher and paired with the key that produced them.
    val bytes = withContext(manager.ioDispatcher) {
        manager.resolveBlobBytes(RemoteConfigTopic.CheckpointRules, cursor)
    }
    return Pair(cursor, bytes)
}

internal suspend fun resolveAllCheckpoints(scope: CoroutineScope, keys: Set<String>, provider: CheckpointsConfigProvider): List<Pair<String, Any?>> {
    // One async is started in scope for each key, so the keys resolve concurrently. awaitAll
    // returns results in the set's iteration order and fails if any of them fails.
    val deferred = keys.map { key ->
        scope.async { resolveCheckpoints(key, provider) }
    }
    return deferred.awaitAll()
}

internal suspend fun allBlobsPresent(scope: CoroutineScope, list: List<String>, fetcher: RemoteConfigBlobFetcher): Boolean {
    val deferred = list.map { key ->
        scope.async {
            // A key counts as present when fetch returns non-null. An empty list yields true.
            fetcher.fetch(key) != null
        }
    }
    val results = deferred.awaitAll()
    return results.all { it }
}

internal suspend fun resolveBlob(manager: RemoteConfigManager, topic: RemoteConfigTopic, cursor: String): Any? {
    return manager.resolveBlobBytes(topic, cursor)
}

internal suspend fun resolveWorkflow(provider: WorkflowsConfigProvider, cursor: String): Pair<String, Any?> {
    return Pair(cursor, provider.resolveWorkflowBytes(cursor))
}

/**
 * toMutableSet keeps first-occurrence order, so the results follow that order. For example,
 * ["a","b","a"] yields pairs for "a" and then "b".
 */
internal suspend fun resolveAllWorkflows(scope: CoroutineScope, keys: List<String>, provider: WorkflowsConfigProvider): List<Pair<String, Any?>> {
    // Duplicate ids are resolved only once
    val deferred = keys.toMutableSet().toList().map { key ->
        scope.async { resolveWorkflow(provider, key) }
    }
    return deferred.awaitAll()
}

internal suspend fun <E> sendToChannel(channel: SendChannel<E>, value: E): ChannelResult<Unit> {
    // A throw from send is returned as a closed result carrying that cause instead of propagating.
    return try {
        channel.send(value)
        ChannelResult.success(Unit)
    } catch (t: Throwable) {
        ChannelResult.closed(t)
    }
}

internal suspend fun <T> emitFlow(collector: FlowCollector<T>, flow: ChannelFlow<T>, scope: CoroutineScope) {
    // produceImpl starts the producer in the given scope. emitAll then forwards each element
    // received from it until the channel closes.
    val producer = flow.produceImpl(scope)
    collector.emitAll(producer)
}

internal suspend fun collectMainCanvas(model: ConversationViewModel, state: LazyGridState, cursor: MutableState<Any?>) {
    // snapshotFlow re-reads the pair whenever either state changes and emits only when the pair
    // differs from the previous one. collect keeps suspending, so this call does not return on its
    // own.
    snapshotFlow {
        state.firstVisibleItemIndex to cursor.value
    }.collect { (visibleItem, primeKey) ->
        model.onLayout(visibleItem to primeKey)
    }
}

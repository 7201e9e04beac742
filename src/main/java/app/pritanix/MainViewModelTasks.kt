package app.pritanix

import android.content.Context
import android.util.Log
import androidx.camera.camera2.impl.CapturePipelineImpl
import androidx.camera.core.Logger
import androidx.compose.foundation.text.KeyCommand
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.invitation.Relationship
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.domain.update.AvailableUpdate
import app.pritanix.domain.update.PublishedRelease
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

/**
 * Sets model._update at most once, and leaves it unchanged when no update qualifies.
 */
internal suspend fun checkForUpdates(
    model: MainViewModel,
    context: Context,
    byPlay: Boolean,
) {
    if (!byPlay) {
        // Any result other than success becomes null, so a failed check offers nothing.
        val release = (model.releases.checkForUpdate() as? AppResult.Success<*>)?.value as PublishedRelease?
        // Only staging releases newer than version code 108 are offered as a download link.
        if (release != null &&
            release.versionCode > 108 &&
            release.environment.equals("STAGING", ignoreCase = true)
        ) {
            model._update.value = AvailableUpdate.OnDownloadLink(release.versionName)
        }
        // Only one source is consulted, and the Play check runs only when byPlay is true.
        return
    }
    if (playHasUpdate(AppUpdateManagerFactory.create(context))) {
        model._update.value = AvailableUpdate.OnPlay
    }
}

internal suspend fun awaitPostCaptureAndUnlock(
    jobs: List<Job>,
    impl: CapturePipelineImpl,
    byPlay: Boolean,
) {
    if (Logger.isLogLevelEnabled(Log.DEBUG, "CXCP")) {
        Log.d("CXCP", "CapturePipeline#List<PipelineTask>.invoke: Waiting for POST_CAPTURE signal")
    }
    // Every job must finish before 3A is unlocked, so a job that never completes blocks the
    // unlock.
    jobs.joinAll()
    if (Logger.isLogLevelEnabled(Log.DEBUG, "CXCP")) {
        Log.d("CXCP", "CapturePipeline#List<PipelineTask>.invoke: Waiting for POST_CAPTURE signal done")
    }
    // Without byPlay, 3A is not unlocked here.
    if (!byPlay) return
    if (Logger.isLogLevelEnabled(Log.DEBUG, "CXCP")) {
        Log.d("CXCP", "CapturePipeline#defaultNoFlashCapture: Unlocking 3A")
    }
    // Timeout of one second, in nanoseconds.
    impl.unlockAf(1_000_000_000L)
    if (Logger.isLogLevelEnabled(Log.DEBUG, "CXCP")) {
        Log.d("CXCP", "CapturePipeline#defaultNoFlashCapture: Unlocking 3A done")
    }
}

internal suspend fun TextFieldDecoratorModifierNode.runKeyCommand(
    command: KeyCommand,
    byPlay: Boolean,
) {
    val state = textFieldSelectionState
    // Commands other than copy, paste and cut are ignored.
    when (command) {
        KeyCommand.COPY -> state.copy(false)
        KeyCommand.PASTE -> state.paste(byPlay)
        KeyCommand.CUT -> state.cut()
        else -> Unit
    }
}

internal suspend fun loadRelationships(
    impl: InvitationRepositoryImpl,
): AppResult<List<Relationship>?> {
    // A failed sync-state read counts as never synced.
    val hasSynced = runCatching {
        impl.syncState.get("relationships") != null
    }.getOrDefault(false)
    // A failed cache read yields null rather than an error, so the result is always Success.
    val cached = runCatching {
        impl.relationshipCache.getAll().map { r ->
            Relationship(
                r.relationshipId,
                runCatching { RelationshipType.valueOf(r.type) }
                    .getOrDefault(RelationshipType.FRIEND),
                r.createdAt,
                r.peerUserId,
                r.peerDisplayName,
                r.peerHasPartner,
            )
        }
    }.getOrNull()
    // An empty cache that was never synced is not a confirmed empty list, so null is returned.
    return AppResult.Success(if (cached != null && (cached.isNotEmpty() || hasSynced)) cached else null)
}

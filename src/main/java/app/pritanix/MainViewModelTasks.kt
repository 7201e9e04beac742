/*
 * Checks for app updates and loads relationships for the main view model. checkForUpdates chooses
 * its source by byPlay: non-Play builds ask model.releases for a published release, and Play
 * builds ask the Play app update manager. Either path writes into model._update only when an
 * update qualifies, so an earlier value is never cleared. loadRelationships turns cached
 * relationship rows into domain values and always returns Success, using null for unknown or
 * unreadable data.
 */
package app.pritanix

import android.content.Context
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.invitation.Relationship
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.domain.update.AvailableUpdate
import app.pritanix.domain.update.PublishedRelease
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

internal suspend fun checkForUpdates(
    model: MainViewModel,
    context: Context,
    byPlay: Boolean,
) {
    if (!byPlay) {
        // A non-Success result gives null here, so a failed release query publishes nothing.
        val release = (model.releases.checkForUpdate() as? AppResult.Success<*>)?.value as PublishedRelease?
        // Only staging releases newer than this build's version code are offered as a download link.
        if (release != null &&
            release.versionCode > BuildConfig.VERSION_CODE &&
            release.environment.equals("STAGING", ignoreCase = true)
        ) {
            model._update.value = AvailableUpdate.OnDownloadLink(release.versionName)
        }
        // Returning here keeps the Play check for Play builds only.
        return
    }
    if (AppUpdateManagerFactory.create(context).playHasUpdate()) {
        model._update.value = AvailableUpdate.OnPlay
    }
}

internal suspend fun loadRelationships(
    impl: InvitationRepositoryImpl,
): AppResult<List<Relationship>?> {
    val hasSynced = runCatching {
        // A sync-state read that throws is treated as never synced.
        impl.syncState.get("relationships") != null
    }.getOrDefault(false)
    // Any exception while reading or mapping the cache leaves cached null, giving Success(null)
    // rather than a failure.
    val cached = runCatching {
        impl.relationshipCache.all().map { r ->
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

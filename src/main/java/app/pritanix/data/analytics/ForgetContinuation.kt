/*
 * Runs one of seven suspendable bodies chosen by kind, casting owner and sent to the types each
 * needs. Kind 0 deletes a stored usage day, kinds 1 to 3 reset camera focus and metering, read
 * DataStore state and read a DataStore file. Kind 4 inserts a comment within per-note limits, kind
 * 5 revokes an invitation, and any other kind drops a blocked outbox revision. The two-argument
 * constructor leaves owner null, so it suits only kinds 1 to 3, which never read owner.
 */
@file:Suppress("UNCHECKED_CAST")

package app.pritanix.data.analytics

import android.util.Log
import androidx.camera.camera2.impl.UseCaseCameraRequestControlImpl
import androidx.camera.camera2.pipe.CameraGraph
import androidx.camera.core.Logger
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.FileReadScope
import androidx.datastore.core.ReadException
import androidx.datastore.core.State
import androidx.datastore.core.wrapExceptionIfDueToDirectBoot
import app.pritanix.data.local.entity.PendingRevisionEntity
import app.pritanix.data.local.entity.UsageDayEntity
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.data.repository.OutboxRepositoryImpl
import app.pritanix.data.repository.toEntity
import app.pritanix.domain.analytics.UsageDay
import app.pritanix.domain.comment.Comment
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred

class ForgetContinuation(
    private var owner: Any?,
    private val sent: Any?,
    private val kind: Byte,
) : suspend () -> Any? {

    constructor(sent: Any?, kind: Byte) : this(null, sent, kind)

    override suspend fun invoke(): Any? {
        return when (kind.toInt()) {
            0 -> {
                val day = sent as UsageDay
                val repo = owner as UsageStore
                val dao = repo.dao
                val entity: UsageDayEntity? = dao.get(day.day)
                // Only a stored day that still equals the sent one is removed.
                if (entity?.let { repo.decode(it) } != day) {
                    // A missing row gives null, which never equals day, so nothing is deleted then
                    // either.
                    return Unit
                }
                dao.delete(day.day)
                Unit
            }
            1 -> {
                val useCaseGraphContext = (sent as UseCaseCameraRequestControlImpl)
                    .useCaseGraphContext
                // Level 3 is Android's DEBUG level; the line is logged only when that level is
                // enabled for the tag.
                if (Logger.isLogLevelEnabled(3, "CXCP")) {
                    Log.d("CXCP", "UseCaseCameraRequestControlImpl#cancelFocusAndMeteringAsync")
                }
                // If acquiring the session throws CancellationException, the shared failed result
                // stands in, so there is always a Deferred to await.
                val unlocked: Deferred<*> = try {
                    useCaseGraphContext.graph.acquireSession().use { session ->
                        session.unlock3A()
                    }
                } catch (e: CancellationException) {
                    if (Logger.isLogLevelEnabled(3, "CXCP")) {
                        Log.d("CXCP", "Cannot acquire the CameraGraph.Session", e)
                    }
                    UseCaseCameraRequestControlImpl.submitFailedResult
                }
                // Unlocking 3A finishes before the second session is taken to reset the regions.
                unlocked.await()
                val deferred = try {
                    useCaseGraphContext.graph.acquireSession().use { session ->
                        val regions = CameraGraph.Constants3A.METERING_REGIONS_DEFAULT
                        // AE, AF and AWB all get the same default regions; this Deferred is
                        // returned to the caller without being awaited.
                        session.update3A(
                            aeRegions = regions.asList(),
                            afRegions = listOf(*regions),
                            awbRegions = listOf(*regions),
                        )
                    }
                } catch (e: CancellationException) {
                    if (Logger.isLogLevelEnabled(3, "CXCP")) {
                        Log.d("CXCP", "Cannot acquire the CameraGraph.Session", e)
                    }
                    UseCaseCameraRequestControlImpl.submitFailedResult
                }
                deferred
            }
            2 -> {
                val impl = sent as DataStoreImpl<Any?>
                // Any failure becomes a ReadException carrying the coordinator's current version,
                // so a State is always returned, paired with true.
                val state: State<Any?> = try {
                    impl.readDataOrHandleCorruption(true)
                } catch (e: Throwable) {
                    val version = impl.coordinator.getVersion()
                    ReadException(version, e)
                }
                Pair(state, true)
            }
            3 -> {
                val scope = sent as FileReadScope<Any?>
                try {
                    FileInputStream(scope.file).use { stream ->
                        scope.serializer.readFrom(stream)
                    }
                } catch (e: FileNotFoundException) {
                    // A file that does not exist yields the serializer's default. If it exists,
                    // one more read is tried, and a second FileNotFoundException is passed through
                    // wrapExceptionIfDueToDirectBoot with the parent directory.
                    val file: File = scope.file
                    if (!file.exists()) {
                        return scope.serializer.defaultValue
                    }
                    try {
                        FileInputStream(scope.file).use { stream ->
                            scope.serializer.readFrom(stream)
                        }
                    } catch (e: FileNotFoundException) {
                        throw wrapExceptionIfDueToDirectBoot(scope.file.parent, e)
                    }
                }
            }
            4 -> {
                val comment = sent as Comment
                val noteId = comment.noteId
                val impl = owner as CommentRepositoryImpl
                val dao = impl.dao
                val count = dao.countForNote(noteId)
                // A note holding 100 comments accepts no more. The UTF-8 bodies together may not
                // pass 131072 bytes, so with 131000 used, a 100-byte body gives 131100 and is
                // refused.
                if (count >= 100) {
                    return false
                }
                val used = dao.bodyBytesForNote(noteId)
                val bytes = comment.body.toByteArray(Charsets.UTF_8)
                if (used + bytes.size > 131072) {
                    return false
                }
                // The copy with remoteId null is what gets stored.
                val entity = toEntity(comment.copy(remoteId = null))
                val rowId = dao.insert(entity)
                // A row id of -1 counts as not inserted and yields false.
                rowId != -1L
            }
            5 -> {
                val s = sent as String
                val impl = owner as InvitationRepositoryImpl
                // Exceptions from the API call propagate, so the cache is marked revoked only
                // after it returns.
                impl.api.revokeInvitation(s)
                try {
                    impl.invitationCache.markRevoked(s, System.currentTimeMillis())
                } catch (e: Throwable) {
                    // Failures of the cache update are ignored.
                }
                Unit
            }
            else -> {
                val s = sent as String
                val impl = owner as OutboxRepositoryImpl
                val dao = impl.dao
                val entity: PendingRevisionEntity? = dao.find(s)
                // Only state BLOCKED proceeds; a missing revision gives null and returns here.
                if (entity?.state != "BLOCKED") {
                    return Unit
                }
                impl.dao.delete(s)
                impl.comments.deleteForRevision(s)
                Unit
            }
        }
    }
}

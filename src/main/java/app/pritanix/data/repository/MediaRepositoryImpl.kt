package app.pritanix.data.repository

import app.pritanix.data.media.MediaCache
import app.pritanix.data.media.MediaTransfer
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CreateUploadRequestDto
import app.pritanix.data.remote.dto.GroupInvitationTokenRequestDto
import app.pritanix.data.remote.dto.RegisterMediaRequestDto
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.media.MediaObject
import app.pritanix.domain.media.MediaRepository
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.io.copyTo
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Direct media transfer and the verified offline cache.
 */
@Singleton
class MediaRepositoryImpl @Inject constructor(
    internal val api: ControlPlaneApi,
    internal val transfer: MediaTransfer,
    internal val cache: MediaCache,
    @Named("io") private val io: CoroutineDispatcher,
) : MediaRepository {

    /** One download lock per media id, so concurrent requests share a single fetch. */
    internal val downloads = ConcurrentHashMap<String, Mutex>()

    override suspend fun uploadImage(
        localPath: String,
        mimeType: String,
        width: Int,
        height: Int,
        isPaper: Boolean,
    ): AppResult<MediaObject> = withContext(io) {
        runCatching {
            val source = File(localPath)
            // Checking before hashing gives a plain IOException for a missing path or a directory,
            // rather than a failure inside sha256Of.
            if (!source.isFile) throw IOException("No such local file.")
            val size = source.length()
            // Size and hash come from the local file and are sent with the authorization request,
            // so the server has them before any bytes move.
            val sha256 = MediaTransfer.sha256Of(source)

            // 1. Authorize the upload.
            val auth = api.authorizeUpload(
                CreateUploadRequestDto(mimeType, size, width, height, sha256, isPaper),
            )
            // 2. Upload the bytes to the returned target.
            transfer.upload(auth.uploadUrl, auth.uploadHeaders, source, mimeType)
            // 3. Register the uploaded media.
            val registered = api.registerMedia(RegisterMediaRequestDto(auth.uploadToken))

            // Seed the offline cache with the uploaded source; failures here are ignored.
            runCatching {
                // The cache entry is keyed by the media id that registration returns, so seeding
                // can only happen after step 3. The recorded hash is the registered one, not the
                // locally computed sha256.
                source.copyTo(cache.fileFor(registered.mediaId), overwrite = true)
                cache.record(registered.mediaId, registered.sha256)
            }

            // Every field comes from the registration response rather than from the arguments, so
            // the result reflects what the server stored.
            AppResult.Success(
                MediaObject(
                    mediaId = registered.mediaId,
                    ownerUserId = registered.ownerUserId,
                    mimeType = registered.mimeType,
                    size = registered.size,
                    width = registered.width,
                    height = registered.height,
                    sha256 = registered.sha256,
                    createdAt = registered.createdAt,
                ),
            )
        }.getOrElse { AppResult.Failure(it.toDomainError()) }
    }

    override suspend fun localCopy(mediaId: String): AppResult<String> = withContext(io) {
        runCatching {
            // This fast path takes no lock: an already verified cached file answers at once.
            cache.verifiedOffline(mediaId)?.let { return@runCatching AppResult.Success(it.path) }
            // getOrPut on the concurrent map hands out one Mutex per id, even when two callers
            // race to create it.
            val lock = downloads.getOrPut(mediaId) { Mutex() }
            lock.withLock {
                // This check runs again under the lock. A caller that waited while another
                // finished the download finds the file here and skips a second fetch.
                cache.verifiedOffline(mediaId)?.let { return@runCatching AppResult.Success(it.path) }
                val download = api.mediaDownload(mediaId)
                // The server's expected hash is passed to the transfer along with the target file.
                // The cache is recorded only once the transfer returns without throwing.
                transfer.download(download.url, cache.fileFor(mediaId), download.sha256)
                cache.record(mediaId, download.sha256)
                AppResult.Success(cache.fileFor(mediaId).path)
            }
        }.getOrElse { AppResult.Failure(it.toDomainError()) }
    }

    /**
     * Never touches the network. A missing or unverified entry yields Failure(Offline), even when
     * the device is online.
     */
    override suspend fun cachedCopy(mediaId: String): AppResult<String> =
        withContext(io) { cache.verifiedOffline(mediaId)?.path }
            ?.let { AppResult.Success(it) } ?: AppResult.Failure(DomainError.Offline)

    /**
     * The group avatar of a join link, read through the link's [code] (the reader is not a member
     * yet). A verified cached copy skips the network; downloads of one id share a lock.
     */
    suspend fun downloadForInvitation(mediaId: String, code: String): AppResult<String> = withContext(io) {
        // The block yields a bare path string, so it is wrapped into Success or Failure afterwards
        // by fold rather than inside the block.
        runCatching {
            cache.verifiedOffline(mediaId)?.let { return@runCatching it.path }
            // This follows the same double-checked pattern as localCopy and uses the same lock
            // map. An avatar download and a plain download keyed by the same id therefore never
            // run at once.
            downloads.getOrPut(mediaId) { Mutex() }.withLock {
                cache.verifiedOffline(mediaId)?.path ?: run {
                    val download = api.groupInvitationAvatar(GroupInvitationTokenRequestDto(code))
                    transfer.download(download.url, cache.fileFor(download.mediaId), download.sha256)
                    // Recorded only after the download returns; a failed transfer throws first.
                    cache.record(download.mediaId, download.sha256)
                    cache.fileFor(download.mediaId).path
                }
            }
        }.fold(
            onSuccess = { AppResult.Success(it) },
            onFailure = { AppResult.Failure(it.toDomainError()) },
        )
    }
}

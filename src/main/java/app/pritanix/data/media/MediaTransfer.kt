package app.pritanix.data.media

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import app.pritanix.di.UnauthenticatedClient
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The transport a note's media moves over: downloading a body into the cache and uploading one to its signed destination.
 * It streams the bytes, so a body never has to fit in memory.
 */
@Singleton
class MediaTransfer @Inject constructor(
    @UnauthenticatedClient private val client: OkHttpClient,
) {

    /**
     * Stream the object at [url] into [destination], through a partial file moved into place only once its body is
     * complete and -- when [expectedSha256] is known -- verifies against it. Throws on a non-2xx answer or a digest mismatch.
     */
    fun download(url: String, destination: File, expectedSha256: String?) {
        // The partial sits in the destination's own directory, so renameTo is a move within one
        // filesystem. The destination never holds half-written bytes.
        val partial = File(destination.parentFile, "${destination.name}$PARTIAL_SUFFIX")
        partial.parentFile?.mkdirs()
        try {
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Download failed with status ${response.code}.")
                val body = response.body ?: throw IOException("Empty download body.")
                partial.outputStream().use { body.source().inputStream().copyTo(it) }
            }
            // With no expected digest, any complete 2xx body is moved into place unchecked.
            if (expectedSha256 != null && !sha256Of(partial).equals(expectedSha256, ignoreCase = true)) {
                throw IOException("Downloaded bytes did not match the expected digest.")
            }
            // renameTo can fail, for example when the destination already exists on some
            // platforms. The copy then overwrites it, and finally removes the partial.
            if (!partial.renameTo(destination)) {
                partial.copyTo(destination, overwrite = true)
            }
        } finally {
            // The partial is never kept: on success it has been moved or copied to the destination, on failure it is incomplete.
            partial.delete()
        }
    }

    /** Stream [source] to the signed [url] as a PUT with [headers], [contentType] its media type. Throws on a non-2xx answer. */
    fun upload(url: String, headers: Map<String, String>, source: File, contentType: String) {
        val request = Request.Builder()
            .url(url)
            .put(source.asRequestBody(contentType.toMediaType()))
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .build()
        // use closes the response so its connection is released even when the status throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw StorageRejectedException(response.code)
        }
    }

    companion object {
        private const val PARTIAL_SUFFIX = ".partial"
        private const val DIGEST_BUFFER_SIZE = 64 * 1024

        /** The lowercase hex SHA-256 digest of [file]'s bytes. */
        fun sha256Of(file: File): String {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { stream ->
                val buffer = ByteArray(DIGEST_BUFFER_SIZE)
                var read: Int
                // read returns -1 at end of stream. An empty file gives the digest of empty input.
                while (stream.read(buffer).also { read = it } > 0) {
                    digest.update(buffer, 0, read)
                }
            }
            // A negative byte formats unsigned: -1 gives "ff". The result is always 64 characters.
            return digest.digest().joinToString("") { byte -> "%02x".format(byte) }
        }
    }
}

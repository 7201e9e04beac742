/*
 * Uploads one revision part while holding a semaphore permit: it looks up the server-authorized
 * target, writes the bytes to a temporary file, passes that file to the transfer, then deletes it.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.dto.AuthorizeRevisionResponseDto

import java.io.File
import java.io.IOException

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Uploads one authorized revision part while holding a permit of the upload gate. */
internal suspend fun NoteRepositoryImpl.uploadRevisionPart(
  uploadGate: Semaphore,
  authorization: AuthorizeRevisionResponseDto,
  part: String,
  payload: ByteArray,
): Unit = uploadGate.withPermit {
  // A part missing from the authorization fails with an IOException before any file is created.
  val target = authorization.uploads[part] ?: throw IOException("The server authorized no $part upload.")
  val source = File.createTempFile("revision-$part", null)
  try {
    source.writeBytes(payload)
    // Content type comes from the authorized headers, else a generic binary type.
    transfer.upload(
      target.url,
      target.headers,
      source,
      target.headers["content-type"]
        ?: "application/octet-stream",
    )
  } finally {
    // Runs on success or failure, so temporary files don't pile up.
    source.delete()
  }
}

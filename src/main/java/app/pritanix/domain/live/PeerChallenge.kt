/*
 * Represents a challenge between two distinct devices of one session and renders it as a canonical
 * byte string. The init block rejects blank IDs, a self-challenge, a nonce that is not 32 bytes
 * and a non-positive expiry. Equality and hashing compare the nonce by content, so challenges
 * built from equal data match.
 */
package app.pritanix.domain.live

import java.util.Base64

/**
 * A challenge one device of a live session sends to another device of the same session.
 */
class PeerChallenge(
    val sessionId: String,
    val challengerDeviceId: String,
    val responderDeviceId: String,
    val nonce: ByteArray,
    val expiresAtMillis: Long,
) {
    init {
        require(sessionId.isNotBlank()) { "sessionId must not be blank." }
        require(challengerDeviceId.isNotBlank()) { "challengerDeviceId must not be blank." }
        require(responderDeviceId.isNotBlank()) { "responderDeviceId must not be blank." }
        require(challengerDeviceId != responderDeviceId) {
            "A device cannot challenge itself."
        }
        require(nonce.size == NONCE_LENGTH) { "nonce must be exactly $NONCE_LENGTH bytes." }
        require(expiresAtMillis > 0) { "expiresAtMillis must be positive." }
    }

    fun preimage(): ByteArray {
        // Thirty-two nonce bytes encode to 43 URL-safe Base64 characters with padding dropped, so
        // the text holds no '+', '/' or '='.
        val encodedNonce = Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(nonce)
        // Fields follow a version-tagged prefix in fixed order, each ended by a newline; the
        // expiry comes last as a decimal number with no trailing newline.
        val text = buildString {
            append("nibi-live-auth-v1\n")
            append(sessionId).append('\n')
            append(challengerDeviceId).append('\n')
            append(responderDeviceId).append('\n')
            append(encodedNonce).append('\n')
            append(expiresAtMillis)
        }
        return text.toByteArray(Charsets.UTF_8)
    }

    // The nonce is compared by content, not by array identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeerChallenge) return false
        return sessionId == other.sessionId &&
            challengerDeviceId == other.challengerDeviceId &&
            responderDeviceId == other.responderDeviceId &&
            nonce.contentEquals(other.nonce) &&
            expiresAtMillis == other.expiresAtMillis
    }

    /**
     * Uses contentHashCode for the nonce so hashing agrees with the content-based equals.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + challengerDeviceId.hashCode()
        result = 31 * result + responderDeviceId.hashCode()
        result = 31 * result + nonce.contentHashCode()
        result = 31 * result + expiresAtMillis.hashCode()
        return result
    }

    /**
     * Prints the nonce bytes rather than the array's identity.
     */
    override fun toString(): String =
        "PeerChallenge(sessionId=$sessionId, challengerDeviceId=$challengerDeviceId, " +
            "responderDeviceId=$responderDeviceId, nonce=${nonce.contentToString()}, " +
            "expiresAtMillis=$expiresAtMillis)"

    private companion object {
        const val NONCE_LENGTH = 32
    }
}

package app.pritanix.navigation

import android.content.Intent
import android.net.Uri

/** The application's routes and the classification of incoming Nibi links. */
object NibiLinks {

    /**
     * Route to one conversation, for example "conversation/42" for the id "42".
     */
    fun conversation(conversationId: String): String = "conversation/$conversationId"

    /** A Nibi magic link, classified. */
    sealed interface Parsed {
        data class Invitation(val token: String) : Parsed

        data class Join(val code: String) : Parsed

        data object Internal : Parsed

        /** "nibi:..." that is not well-formed enough to obey. */
        data object Malformed : Parsed
    }

    /** Classifies a URI as a Nibi link; null when there is no URI at all. */
    internal fun parse(uri: Uri?): Parsed? {
        val raw = uri?.toString() ?: return null
        // Any URI without the nibi scheme is Internal, so admits lets it through.
        if (!raw.startsWith(NIBI_SCHEME, ignoreCase = true))
            return Parsed.Internal
        val afterScheme = raw.substring(NIBI_SCHEME.length)
        val tokenSlash = afterScheme.indexOf('/')
        val host: String =
            if (tokenSlash < 0) {
                afterScheme.substringBefore('?').substringBefore('#')
            } else {
                afterScheme.take(tokenSlash)
            }
        val isInvite = host.equals("invite", ignoreCase = true)
        val isJoin = host.equals("join", ignoreCase = true)
        if (isInvite || isJoin) {
            return if (tokenSlash < 0) {
                // A bare "nibi://invite" is an internal route; a join always needs its code.
                if (isInvite) Parsed.Internal else Parsed.Malformed
            } else {
                // The token keeps everything after the first slash. A further '/', '?' or '#'
                // fails the character check below and makes it Malformed.
                val token = afterScheme.substring(tokenSlash + 1)
                when {
                    // A valid token is 1 to MAX_TOKEN_LENGTH characters.
                    token.isEmpty() || token.length > MAX_TOKEN_LENGTH -> Parsed.Malformed
                    token.all {
                        it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '-' || it == '_' || it == '.'
                    } ->
                        if (isInvite) Parsed.Invitation(token) else Parsed.Join(code = token)

                    else -> Parsed.Malformed
                }
            }
        } else {
            // Not an invitation or join path; an internal route.
            return Parsed.Internal
        }
    }

    /** Whether the intent's link may be obeyed: anything but a malformed Nibi link. */
    fun admits(intent: Intent): Boolean =
        parse(intent.data) != Parsed.Malformed

    private const val NIBI_SCHEME = "nibi://"
    private const val MAX_TOKEN_LENGTH = 4096
}

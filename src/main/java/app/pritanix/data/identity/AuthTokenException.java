package app.pritanix.data.identity;

/**
 * Why a Firebase ID token could not be produced.
 */
public abstract class AuthTokenException extends java.lang.Exception {

    /**
     * Callers tell the three outcomes apart by subclass.
     */
    public AuthTokenException(java.lang.String message, java.lang.Throwable cause) {
        super(message, cause);
    }

    /** There is no authenticated Firebase user at all. This is not a degraded state, it is signed out. */
    public static final class NotSignedIn extends AuthTokenException {

        public NotSignedIn() {
            // There is no cause because nothing failed; the user is simply signed out.
            super("No Firebase user is signed in", null);
        }
    }

    /**
     * The session exists but is no longer valid.
     */
    public static final class SessionInvalid extends AuthTokenException {

        /**
         * Unlike Unavailable, retrying the same session is not expected to help.
         */
        public SessionInvalid(@org.jetbrains.annotations.NotNull()
        java.lang.String message, @org.jetbrains.annotations.NotNull()
        java.lang.Throwable cause) {
            super(message, cause);
        }
    }

    /** A transient failure (network, etc.) that a later attempt may overcome. */
    public static final class Unavailable extends AuthTokenException {

        /**
         * The cause is kept so the original failure can be inspected when deciding whether to
         * retry.
         */
        public Unavailable(@org.jetbrains.annotations.NotNull()
        java.lang.String message, @org.jetbrains.annotations.NotNull()
        java.lang.Throwable cause) {
            super(message, cause);
        }
    }
}

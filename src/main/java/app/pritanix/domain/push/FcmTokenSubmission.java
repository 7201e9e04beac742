package app.pritanix.domain.push;

/**
 * An FCM token that was submitted, stamped with when it happened.
 *
 * @param atMillis wall-clock time of the submission.
 */
public final class FcmTokenSubmission {
    public final String token;
    public final long atMillis;

    public FcmTokenSubmission(String token, long atMillis) {
        this.token = token;
        this.atMillis = atMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FcmTokenSubmission)) return false;
        FcmTokenSubmission that = (FcmTokenSubmission) o;
        // Both fields count, so one token submitted at two different times gives two unequal
        // values. A null token throws here and in hashCode.
        return token.equals(that.token) && atMillis == that.atMillis;
    }

    @Override
    public int hashCode() {
        int result = token.hashCode();
        result = 31 * result + Long.hashCode(atMillis);
        return result;
    }

    @Override
    public String toString() {
        return "FcmTokenSubmission(token=" + token + ", atMillis=" + atMillis + ")";
    }
}

/*
 * Immutable record of an email address with verified and hasPassword flags, equal only when the
 * address and both flags all match.
 */
package app.pritanix.domain.identity;

public final class AccountEmail {
    public final String email;
    public final boolean verified;
    public final boolean hasPassword;

    public AccountEmail(String email, boolean verified, boolean hasPassword) {
        this.email = email;
        this.verified = verified;
        this.hasPassword = hasPassword;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccountEmail)) {
            return false;
        }
        AccountEmail other = (AccountEmail) o;
        // String.equals is case-sensitive, so addresses that differ only in letter case are
        // unequal; email must be non-null, since equals and hashCode both call methods on it.
        return this.email.equals(other.email) && this.verified == other.verified && this.hasPassword == other.hasPassword;
    }

    @Override
    public final int hashCode() {
        int result = (this.email.hashCode() * 31) + Boolean.hashCode(this.verified);
        return (result * 31) + Boolean.hashCode(this.hasPassword);
    }

    @Override
    public final String toString() {
        return "AccountEmail(email=" + this.email + ", verified=" + this.verified + ", hasPassword=" + this.hasPassword + ")";
    }
}

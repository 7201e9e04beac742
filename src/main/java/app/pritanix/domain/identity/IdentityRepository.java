/*
 * Declares no members, so implementations take on no required methods.
 */
package app.pritanix.domain.identity;

public interface IdentityRepository {
}

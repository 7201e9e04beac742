/*
 * Distinguishes a friend relationship from a partner relationship.
 */
package app.pritanix.domain.invitation;

public enum RelationshipType {
    FRIEND,
    PARTNER;

    private RelationshipType() {
    }
}

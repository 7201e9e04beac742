/*
 * Names the two contact questions the code can pose: PROPOSE and DELETE.
 */
package app.pritanix.feature.invitations;

public enum ContactQuestion {
    PROPOSE,
    DELETE
}

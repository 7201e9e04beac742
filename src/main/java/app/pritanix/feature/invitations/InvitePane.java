/*
 * Enumerates four invite panes, declared in the order ADD, CREATED, SCAN, CONTACTS.
 */
package app.pritanix.feature.invitations;

public enum InvitePane {
    ADD,
    CREATED,
    SCAN,
    CONTACTS
}

/*
 * Three on/off pairs of constants, each granting then revoking one setting.
 */
package app.pritanix.domain.admin;

public enum AuditAction {
    GRANT_ARTIST,
    REVOKE_ARTIST,
    MAKE_ADMIN,
    UNMAKE_ADMIN,
    EARLY_ADOPTER_ON,
    EARLY_ADOPTER_OFF,
}

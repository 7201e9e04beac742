/*
 * Lists the nine settings sections, from overview through account, language and guides to about.
 */
package app.pritanix.settings;

public enum SettingsSection {
    OVERVIEW,
    ACCOUNT,
    LANGUAGE,
    GUIDES,
    PRIVACY,
    INVITATIONS,
    STYLUS,
    SOUNDS,
    ABOUT
}

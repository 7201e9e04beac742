/*
 * Picks one of two data sources for a dashboard, or both.
 */
package app.pritanix.domain.admin;

public enum DashboardSource {
    EVERYONE,
    SHARING,
    BOTH,
}

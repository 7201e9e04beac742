/*
 * Lists the four grant length values: month, year, forever and date.
 */
package app.pritanix.settings;

public enum GrantLength {
    MONTH,
    YEAR,
    FOREVER,
    DATE
}

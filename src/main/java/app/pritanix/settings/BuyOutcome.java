/*
 * Lists the three buy outcome values: pending, failed and not confirmed.
 */
package app.pritanix.settings;

public enum BuyOutcome {
    PENDING,

    FAILED,

    NOT_CONFIRMED
}

package app.pritanix.domain.billing;

/* What happened to a purchase, at the level the app cares about. */
public enum PurchaseOutcome {
    PURCHASED,
    CANCELLED,
    PENDING,
    /**
     * Constants keep their declaration order, so values() lists them as written.
     */
    FAILED,
}

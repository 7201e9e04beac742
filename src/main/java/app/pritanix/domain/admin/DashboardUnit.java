package app.pritanix.domain.admin;

/* How an insight's value is to be read. */
public enum DashboardUnit {
    COUNT,
    SECONDS,
    MILLIS,
    /**
     * PERCENT and PERMILLE differ by a factor of ten: 5 percent is 50 per mille.
     */
    PERCENT,
    /* Per thousand. */
    PERMILLE,
    BYTES,
    MONEY,
    TIMESTAMP,
}

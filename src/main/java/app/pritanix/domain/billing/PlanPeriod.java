package app.pritanix.domain.billing;

/* Which of the two plans to buy. */
public enum PlanPeriod {
    MONTHLY,
    YEARLY,
}

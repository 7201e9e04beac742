/*
 * Models one Artist plan as a plain class with hand-written value equality: two plans are equal
 * only when id, period, price and trialDays all match, and hashCode mixes those same four fields
 * so equal plans hash alike.
 */
package app.pritanix.domain.billing

/**
 * One purchasable shape of the Artist perk: its [period], a display [price] and the
 * advertised [trialDays], if any.
 */
public class ArtistPlan(
    public val id: String,
    public val period: PlanPeriod,
    public val price: String,
    public val trialDays: Int?,
) {
    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArtistPlan) return false

        if (id != other.id) return false
        if (period != other.period) return false
        if (price != other.price) return false
        if (trialDays != other.trialDays) return false

        return true
    }

    public override fun hashCode(): Int {
        // Starts from the id's hash and folds in each later field as 31 * result + hash; a null
        // trialDays contributes 0.
        var result = id.hashCode()
        result = 31 * result + period.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + (trialDays?.hashCode() ?: 0)
        return result
    }

    public override fun toString(): String {
        return "ArtistPlan(id=$id, period=$period, price=$price, trialDays=$trialDays)"
    }
}

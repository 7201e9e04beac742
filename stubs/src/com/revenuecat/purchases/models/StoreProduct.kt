// Part of the RevenueCat stand-in (see ../Purchases.kt): product, price, period and pricing phases.
package com.revenuecat.purchases.models

interface StoreProduct {
    val id: String
    val price: Price
    val period: Period?
    val defaultOption: SubscriptionOption?
}

class Price(val formatted: String, val amountMicros: Long, val currencyCode: String)

class Period(val value: Int, val unit: Unit, val iso8601: String) {
    enum class Unit { DAY, WEEK, MONTH, YEAR, UNKNOWN }
}

class PricingPhase(val billingPeriod: Period, val price: Price)

class SubscriptionOption(val pricingPhases: List<PricingPhase>) {
    /** The free trial phase, if the option opens with one. */
    val freePhase: PricingPhase? get() = pricingPhases.firstOrNull { it.price.amountMicros == 0L }
}

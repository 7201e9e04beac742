package app.pritanix.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Local usage counters, one row per calendar day. Counters, gauges and histogram
 * samples are stored as serialized strings.
 */
@Entity(tableName = "usage_days")
data class UsageDayEntity(
    @PrimaryKey val day: String,
    val counters: String,
    val gauges: String,
    val histograms: String,
)

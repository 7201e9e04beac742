/*
 * Pairs a streak with a repairs-left count that may be null.
 */
package app.pritanix.domain.conversation

data class StreakRepair(val streak: Streak, val repairsLeft: Int?)

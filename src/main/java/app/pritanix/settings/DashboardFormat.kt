/*
 * Turns dashboard numbers, metric keys and day strings into display text for one context and
 * locale. value dispatches on the DashboardUnit to the number helpers, duration or Android's
 * formatters, and label maps known keys to string resources. The numeric paths shown go through
 * number(maximumFractionDigits, number), which drops the fraction for whole values. Strings come
 * from context, while locale controls number, date and case formatting.
 */
package app.pritanix.settings

import android.content.Context
import android.text.format.DateUtils
import android.text.format.Formatter

import app.pritanix.domain.admin.DashboardUnit
import app.pritanix.staging.R

import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

import kotlin.math.roundToLong

class DashboardFormat(val context: Context, val locale: Locale) {
  /**
   * A null number gives an en dash whatever the unit. COUNT keeps up to two fraction digits, so
   * 3.456 becomes 3.46 and 4.0 becomes 4.
   */
  fun value(number: Double?, unit: DashboardUnit, raw: String?): String = if (number == null) "–" else when (unit) {
    DashboardUnit.COUNT -> number(2, number)
    DashboardUnit.SECONDS -> duration(number)
    // Values under one second in magnitude stay in milliseconds, so 250 fills the millis string
    // with 250. Larger ones are divided by 1000 and sent to duration, so 1500 becomes 1.5 in the
    // seconds string.
    DashboardUnit.MILLIS ->
      if (kotlin.math.abs(number) < 1000.0) {
        context.getString(R.string.admin_unit_millis, number(number))
      } else {
        duration(number / 1000.0)
      }

    DashboardUnit.PERCENT -> context.getString(R.string.admin_unit_percent, number(number))
    DashboardUnit.PERMILLE -> context.getString(R.string.admin_unit_permille, number(number))
    // Rounds to whole bytes before the platform's short file-size formatting.
    DashboardUnit.BYTES -> Formatter.formatShortFileSize(context, number.roundToLong())
    // raw, when present, goes before the amount with a space: raw "EUR" and 12.5 give "EUR 12.5",
    // and a null raw leaves only "12.5".
    DashboardUnit.MONEY -> listOfNotNull(raw, number(2, number)).joinToString(" ")
    // The number is read as epoch milliseconds and shown relative to the current time, with
    // minutes as the finest step.
    DashboardUnit.TIMESTAMP -> DateUtils.getRelativeTimeSpanString(
      number.roundToLong(),
      System.currentTimeMillis(),
      DateUtils.MINUTE_IN_MILLIS,
    ).toString()
  }

  fun label(key: String): String {
    val id = when (key) {
      "accounts" -> R.string.admin_label_accounts
      "active_chats" -> R.string.admin_label_active_chats
      "active_month" -> R.string.admin_label_active_month
      "active_week" -> R.string.admin_label_active_week
      "active_window" -> R.string.admin_label_active_window
      "android" -> R.string.admin_label_android
      "artist_early" -> R.string.admin_label_artist_early
      "artist_given" -> R.string.admin_label_artist_given
      "artist_paid" -> R.string.admin_label_artist_paid
      "came_back" -> R.string.admin_label_came_back
      "clear_per_note" -> R.string.admin_label_clear_per_note
      "count" -> R.string.admin_label_count
      "devices" -> R.string.admin_label_devices
      "direct_chats" -> R.string.admin_label_direct_chats
      "early_ending" -> R.string.admin_label_early_ending
      "first_contact" -> R.string.admin_label_first_contact
      "first_post" -> R.string.admin_label_first_post
      "fill_recolours" -> R.string.admin_label_fill_recolours
      "fill_uses" -> R.string.admin_label_fill_uses
      "given_ending" -> R.string.admin_label_given_ending
      "golden_tool_taps" -> R.string.admin_label_golden_tool_taps
      "groups" -> R.string.admin_label_groups
      "history_edits" -> R.string.admin_label_history_edits
      "history_opens" -> R.string.admin_label_history_opens
      "ignored_metrics" -> R.string.admin_label_ignored_metrics
      "ios" -> R.string.admin_label_ios
      "last_summary" -> R.string.admin_label_last_summary
      "live_length" -> R.string.admin_label_live_length
      "live_link_direct" -> R.string.admin_label_live_link_direct
      "live_link_failed" -> R.string.admin_label_live_link_failed
      "live_link_turn" -> R.string.admin_label_live_link_turn
      "live_peers" -> R.string.admin_label_live_peers
      "live_posts" -> R.string.admin_label_live_posts
      "live_sessions" -> R.string.admin_label_live_sessions
      "longest_streak" -> R.string.admin_label_longest_streak
      "media_files" -> R.string.admin_label_media_files
      "media_stored" -> R.string.admin_label_media_stored
      "media_uploaded" -> R.string.admin_label_media_uploaded
      "median_reply" -> R.string.admin_label_median_reply
      "new_notes" -> R.string.admin_label_new_notes
      "notes_opened" -> R.string.admin_label_notes_opened
      "notes_posted" -> R.string.admin_label_notes_posted
      "notes_started" -> R.string.admin_label_notes_started
      "notification_opens" -> R.string.admin_label_notification_opens
      "paywall_views" -> R.string.admin_label_paywall_views
      "palette_edits" -> R.string.admin_label_palette_edits
      "per_hundred_notes" -> R.string.admin_label_per_hundred_notes
      "photo_starts" -> R.string.admin_label_photo_starts
      "posts" -> R.string.admin_label_posts
      "push_failed" -> R.string.admin_label_push_failed
      "push_sent" -> R.string.admin_label_push_sent
      "push_waiting" -> R.string.admin_label_push_waiting
      "purchase_completes" -> R.string.admin_label_purchase_completes
      "purchase_starts" -> R.string.admin_label_purchase_starts
      "redo_per_note" -> R.string.admin_label_redo_per_note
      "repairable_streaks" -> R.string.admin_label_repairable_streaks
      "repairs_used" -> R.string.admin_label_repairs_used
      "replies" -> R.string.admin_label_replies
      "restores" -> R.string.admin_label_restores
      "revenue" -> R.string.admin_label_revenue
      "running_streaks" -> R.string.admin_label_running_streaks
      "sessions_per_day" -> R.string.admin_label_sessions_per_day
      "selfie_starts" -> R.string.admin_label_selfie_starts
      "sharing" -> R.string.admin_label_sharing
      "sharing_people" -> R.string.admin_label_sharing_people
      "sharing_share" -> R.string.admin_label_sharing_share
      "signed_up" -> R.string.admin_label_signed_up
      "signups" -> R.string.admin_label_signups
      "stickers" -> R.string.admin_label_stickers
      "strokes" -> R.string.admin_label_strokes
      "streaks" -> R.string.admin_label_streaks
      "text_uses" -> R.string.admin_label_text_uses
      "time_per_day" -> R.string.admin_label_time_per_day
      "time_per_stroke" -> R.string.admin_label_time_per_stroke
      "undo_per_note" -> R.string.admin_label_undo_per_note
      "uses" -> R.string.admin_label_uses
      "widget_taps" -> R.string.admin_label_widget_taps
      else -> null
    }
    // A key with no resource, such as push_retry_count, falls back to tidy and reads "Push retry
    // count".
    return id?.let(context::getString) ?: tidy(key)
  }

  /**
   * Expects ISO-8601 yyyy-MM-dd text and formats it in the medium localized style. Any text
   * LocalDate cannot parse comes back unchanged instead of throwing.
   */
  fun day(value: String): String = runCatching {
    LocalDate.parse(value).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))
  }.getOrDefault(value)

  /**
   * Magnitudes under 10 keep one fraction digit and larger ones none: 7.26 gives 7.3 and 42.7
   * gives 43.
   */
  fun number(number: Double): String = number(if (kotlin.math.abs(number) < 10.0) 1 else 0, number)

  fun duration(seconds: Double): String {
    val absolute = kotlin.math.abs(seconds)
    // Picks the largest unit no longer than the absolute value: 5400 passes SECONDS, MINUTES and
    // HOURS but not DAYS, so it shows 1.5 hours. Values under one second match no threshold, and
    // the SECONDS clause keeps last from throwing, so 0.4 stays 0.4 seconds. The sign is kept.
    val unit = DurationUnit.entries.last { absolute >= it.seconds || it == DurationUnit.SECONDS }
    val value = number(seconds / unit.seconds)
    val id = when (unit) {
      DurationUnit.SECONDS -> R.string.admin_unit_seconds
      DurationUnit.MINUTES -> R.string.admin_unit_minutes
      DurationUnit.HOURS -> R.string.admin_unit_hours
      DurationUnit.DAYS -> R.string.admin_unit_days
    }
    return context.getString(id, value)
  }

  fun number(maximumFractionDigits: Int, number: Double): String =
    NumberFormat.getNumberInstance(locale).apply {
      // A value equal to its rounded long prints without decimals. NaN makes roundToLong throw.
      // Other values use the caller's limit with NumberFormat's default half-even rounding.
      this.maximumFractionDigits = if (number == number.roundToLong().toDouble()) 0 else maximumFractionDigits
    }.format(number)

  /**
   * Underscores become spaces, the whole key is lowercased in the locale, and only the first
   * character is titlecased.
   */
  fun tidy(key: String): String =
    key.replace('_', ' ').lowercase(locale).replaceFirstChar { first ->
      first.titlecase(locale)
    }
}

/** The units a duration is shown in, shortest first; [seconds] is the length of one. */
private enum class DurationUnit(val seconds: Double) {
  /**
   * duration depends on this ascending order because it takes the last entry that fits, so a new
   * unit must be placed by length.
   */
  SECONDS(1.0),
  MINUTES(60.0),
  HOURS(3_600.0),
  DAYS(86_400.0),
}

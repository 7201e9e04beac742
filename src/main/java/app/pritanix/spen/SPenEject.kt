package app.pritanix.spen

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.domain.stylus.SPenEjectAction
import app.pritanix.domain.stylus.SPenEjectOutcome
import app.pritanix.staging.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Does what the stylus settings ask when the S Pen comes out: opens the app on a new page in the
 * chosen chat (home with none chosen), offers the same in a notification, or nothing.
 */
@Singleton
class SPenEject @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferences: AppPreferences,
) {

    /** The outcome of the stored [action]; unset does nothing. */
    fun outcome(action: SPenEjectAction?): SPenEjectOutcome = when (action) {
        SPenEjectAction.OPEN -> SPenEjectOutcome.LAUNCH
        SPenEjectAction.NOTIFY -> SPenEjectOutcome.NOTIFY
        SPenEjectAction.NONE, null -> SPenEjectOutcome.NOTHING
    }

    suspend fun onRemoved() {
        val settings = preferences.stylusSettings.first()
        val outcome = outcome(settings.ejectAction)
        if (outcome == SPenEjectOutcome.NOTHING) return
        // The widget's link for a new drawing, marked as from the S Pen.
        val link = settings.ejectConversationId?.let { "nibi://widget/$it?start=new&source=spen" } ?: "nibi://home"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).apply {
            setPackage(context.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        if (outcome == SPenEjectOutcome.LAUNCH) context.startActivity(intent) else notify(intent)
    }

    private fun notify(intent: Intent) {
        // From API 33 on, posting needs the runtime POST_NOTIFICATIONS grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ActivityCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.settings_stylus), NotificationManager.IMPORTANCE_DEFAULT),
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_nibi)
            .setContentTitle(context.getString(R.string.stylus_intro_spen_title))
            .setContentText(context.getString(R.string.stylus_intro_body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
            )
            .build()
        // One notification at a time: a later eject replaces it.
        NotificationManagerCompat.from(context).notify(CHANNEL_ID, 1, notification)
    }

    private companion object {
        const val CHANNEL_ID = "spen"
    }
}

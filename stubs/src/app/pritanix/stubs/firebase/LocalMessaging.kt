// Stand-in for the Firebase Messaging token (firebase-messaging 25.0.1 is real, but its token comes from Google's
// servers through Play services, neither of which is here). `LocalMessaging.install(context)` initialises the
// default FirebaseApp with local options (unless one exists) and seeds the library's own token store with a
// locally minted token, so the real `FirebaseMessaging.getInstance().token` answers with it at once, without any
// network. Pushes are delivered by handing a RemoteMessage to NibiMessagingService (the local backend records
// what it would send in LocalBackend.pushes).
package app.pritanix.stubs.firebase

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object LocalMessaging {
    const val SENDER_ID = "000000000000"

    /** Returns the token `FirebaseMessaging.getToken()` will now answer with. */
    fun install(context: Context): String {
        val app = context.applicationContext
        // The library keeps its apps and its token store in statics: those an earlier application (an earlier test
        // in this process) left go first, so both start afresh on this one.
        FirebaseApp.getApps(app).filter { it.applicationContext !== app }.forEach { it.delete() }
        FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
        if (FirebaseApp.getApps(app).none { it.name == FirebaseApp.DEFAULT_APP_NAME }) {
            FirebaseApp.initializeApp(
                app,
                FirebaseOptions.Builder()
                    .setApplicationId("1:$SENDER_ID:android:0000000000000000")
                    .setApiKey("local")
                    .setProjectId("local")
                    .setGcmSenderId(SENDER_ID)
                    .build(),
            )
        }
        val token = "local-fcm:" + UUID.randomUUID()
        @Suppress("DEPRECATION")
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()
        // The library's token store: key "<subtype>|T|<sender id>|*" (the default app's subtype is empty). Its
        // no-backup marker must exist, or the store takes the entry for restored data and clears it.
        java.io.File(androidx.core.content.ContextCompat.getNoBackupFilesDir(app), "com.google.android.gms.appid-no-backup").createNewFile()
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("|T|$SENDER_ID|*", buildJsonObject {
                put("token", token)
                put("appVersion", version)
                put("timestamp", System.currentTimeMillis())
            }.toString())
            .commit()
        return token
    }
}

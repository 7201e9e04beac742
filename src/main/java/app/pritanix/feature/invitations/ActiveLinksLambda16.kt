package app.pritanix.feature.invitations

import android.content.Context

import androidx.datastore.dataStoreFile
import androidx.datastore.preferences.preferencesDataStoreFile

// Actions on a context and a string, picked by [kind]: share a link, open shared preferences,
// or resolve a data store file.
class ActiveLinksLambda16(
    val context: Context,
    val name: String,
    val kind: Byte,
) : Function0<Any?> {

    /**
     * The result depends on kind. It is Unit for a share, a private SharedPreferences for 1, and a
     * File under filesDir/datastore for 2. Any other kind gets that file with .preferences_pb
     * appended.
     */
    override fun invoke(): Any? = when (kind.toInt()) {
        0 -> run {
            share(context, name)
            Unit
        }
        1 -> run {
            context.getSharedPreferences(
                name,
                Context.MODE_PRIVATE,
            )
        }
        2 -> context.dataStoreFile(name)
        else -> context.preferencesDataStoreFile(name)
    }
}

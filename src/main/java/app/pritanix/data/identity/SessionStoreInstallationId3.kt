// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.data.identity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import androidx.compose.ui.graphics.asImageBitmap
import androidx.datastore.preferences.core.MutablePreferences
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.widget.WidgetKeys
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope

/**
 * Shared suspend block; [classId] selects which preference edit or bitmap load runs on [chosen].
 */
class SessionStoreInstallationId3(
    private val chosen: String?,
    completion: Continuation<Any?>?,
    private val classId: Byte
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Set only by create from the first argument of invoke. Each branch casts it to the type it
     * expects: MutablePreferences for the preference edits (0 to 5 and 10), CoroutineScope for the
     * bitmap loads, or String for case 8. A wrong type throws ClassCastException.
     */
    var receiver: Any? = null
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Each call builds a fresh instance through create, so receiver is never shared between
        // runs. It then runs the body once with a successful Unit result. No branch suspends, so
        // the returned value is the block's final result.
        return (create(p1, p2 as Continuation<Any?>) as SessionStoreInstallationId3).invokeSuspend(Result.success(Unit))
    }


    /**
     * Carries chosen and classId into the new instance and keeps the call's first argument as its
     * receiver.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return SessionStoreInstallationId3(chosen, completion as Continuation<Any?>, classId).also { it.receiver = value }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val s = chosen
        val o2 = receiver
        // Branches 0 to 5 write one key and return Unit. Branch 8 and branch 10 return a computed
        // value. Every other id loads an image from the path in chosen.
        when (classId.toInt()) {
            0, 1 -> {
                val preferences = o2 as MutablePreferences
                // Rethrows if the block was resumed with a failure; from invoke it is always a
                // success. After that, s!! throws NullPointerException when chosen is null, and
                // only case 5 accepts null.
                result.getOrThrow()
                preferences.set(SessionStore.KEY_INSTALLATION_ID, s!!)
                return Unit
            }
            2 -> {
                val preferences = o2 as MutablePreferences
                result.getOrThrow()
                val key = AppPreferences.KEY_GUIDES_SEEN
                // A missing key reads as null and counts as an empty set. Adding follows set
                // rules, so {"a"} plus "b" gives {"a","b"}, while adding "a" again leaves {"a"}.
                val set = preferences[key]
                val emptySet = set ?: emptySet<String>()
                preferences[key] = emptySet + s!!
                return Unit
            }
            3 -> {
                val preferences = o2 as MutablePreferences
                result.getOrThrow()
                preferences.set(AppPreferences.KEY_ARTIST, s!!)
                return Unit
            }
            4 -> {
                val preferences = o2 as MutablePreferences
                result.getOrThrow()
                preferences.set(AppPreferences.KEY_DEVICES_JSON, s!!)
                return Unit
            }
            5 -> {
                val preferences = o2 as MutablePreferences
                result.getOrThrow()
                // A null chosen removes the stored value instead of writing one.
                if (s == null) {
                    preferences.remove(AppPreferences.KEY_SPEN_EJECT_CONVERSATION)
                } else {
                    preferences.set(AppPreferences.KEY_SPEN_EJECT_CONVERSATION, s)
                }
                return Unit
            }
            6 -> {
                val scope = o2 as CoroutineScope
                result.getOrThrow()
                val o3: Any?
                o3 = try {
                    val options = BitmapFactory.Options()
                    // This first decode only fills outWidth and outHeight, without allocating
                    // pixels, so the sample size can be picked before the real decode.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(s, options)
                    var sample = 1
                    // Doubles the sample while one more halving would still leave the longest side
                    // at 1600 or more. For 4000 by 3000, 4000/2 = 2000 gives sample 2, then 4000/4
                    // = 1000 stops, so the decode comes out near 2000 by 1500. A 1600-pixel side
                    // keeps sample 1, and bounds that were not read never enter the loop.
                    while (max(options.outWidth, options.outHeight) / (sample * 2) >= 1600) {
                        sample *= 2
                    }
                    val options1 = BitmapFactory.Options()
                    options1.inSampleSize = sample
                    val bitmap1 = BitmapFactory.decodeFile(s, options1)
                    // A file the decoder cannot read yields null rather than an error.
                    if (bitmap1 == null) {
                        null
                    } else {
                        val attributeInt =
                            ExifInterface(s).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)
                        val f: Float
                        f = when (attributeInt) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90.0f
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180.0f
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270.0f
                            else -> 0.0f
                        }
                        val rotated = if (f != 0.0f) {
                            val matrix = Matrix()
                            matrix.postRotate(f)
                            // Builds a rotated, filtered copy; at 90 and 270 degrees its width and
                            // height swap.
                            Bitmap.createBitmap(
                                bitmap1,
                                0,
                                0,
                                bitmap1.width,
                                bitmap1.height,
                                matrix,
                                true
                            )
                        } else {
                            bitmap1
                        }
                        rotated.asImageBitmap()
                    }
                } catch (t6: Throwable) {
                    // Any throwable from decoding or EXIF reading is wrapped here and turned into
                    // null on return, so callers get an ImageBitmap or null.
                    Result.failure<Unit>(t6)
                }
                return if (o3 is Result<*> && o3.isFailure) null else o3
            }
            7 -> {
                val scope = o2 as CoroutineScope
                result.getOrThrow()
                val o3: Any?
                o3 = try {
                    val options = BitmapFactory.Options()
                    // Fixed sampling shrinks each side about fourfold, so 4000 by 3000 decodes
                    // near 1000 by 750, with no EXIF rotation.
                    options.inSampleSize = 4
                    val bitmap = BitmapFactory.decodeFile(s, options)
                    if (bitmap != null) bitmap.asImageBitmap() else null
                } catch (t7: Throwable) {
                    Result.failure<Unit>(t7)
                }
                return if (o3 is Result<*> && o3.isFailure) null else o3
            }
            8 -> {
                val s1 = o2 as String
                result.getOrThrow()
                // Returns a Boolean that is true only when the receiver string equals chosen, so a
                // null chosen gives false.
                return s1 == s
            }
            9 -> {
                val scope = o2 as CoroutineScope
                result.getOrThrow()
                val o3: Any?
                o3 = try {
                    // Errors from CutAlign.decodeSampled become null like the other loads. A null
                    // chosen throws inside the try, so it also yields null.
                    CutAlign.decodeSampled(s!!)
                } catch (t8: Throwable) {
                    Result.failure<Unit>(t8)
                }
                return if (o3 is Result<*> && o3.isFailure) null else o3
            }
            10 -> {
                var preferences = o2 as MutablePreferences
                result.getOrThrow()
                // Leaves the preferences untouched when chosen names a different conversation than
                // the stored one. When chosen is null or matches, every key is cleared: with "c1"
                // stored, chosen "c2" keeps everything and chosen "c1" empties it.
                if (s != null && preferences[WidgetKeys.conversationId] != s) {
                    return preferences
                }
                // The clear acts on the toMutablePreferences result, and that object is what gets
                // returned.
                preferences = preferences.toMutablePreferences()
                preferences.clear()
                return preferences
            }
            else -> {
                // Any id above 10, or a negative one, decodes the file at full size with no
                // sampling or rotation; errors become null as above.
                val scope = o2 as CoroutineScope
                result.getOrThrow()
                val o3: Any?
                o3 = try {
                    val bitmap = BitmapFactory.decodeFile(s)
                    if (bitmap != null) bitmap.asImageBitmap() else null
                } catch (t5: Throwable) {
                    Result.failure<Unit>(t5)
                }
                return if (o3 is Result<*> && o3.isFailure) null else o3
            }
        }
    }
}

package app.pritanix.core.feedback

import android.app.Application
import android.os.Handler
import android.os.SystemClock
import android.os.VibratorManager
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.FeedbackPreferencesStore
import app.pritanix.domain.feedback.Cue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowVibrator

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidFeedbackTest {
    /** A cue buzzes; played again within its cooldown it stays still, and once the cooldown has passed it buzzes again. */
    @Test fun aCueBuzzesAgainOnlyAfterItsCooldown() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val feedback = AndroidFeedback(context, FeedbackPreferencesStore(AppPreferences(context)))
        val vibrator = Shadow.extract<ShadowVibrator>(context.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        // The cue's work runs on the feedback thread; a marker posted after it shows when it is done.
        val handler = AndroidFeedback::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(feedback) as Handler
        fun buzz(cue: Cue): Boolean {
            ShadowVibrator.reset()
            feedback.play(cue)
            val done = CountDownLatch(1)
            handler.post { done.countDown() }
            done.await(5, TimeUnit.SECONDS)
            return vibrator.isVibrating
        }
        val first = buzz(Cue.PHOTO_TAKEN)
        val again = buzz(Cue.PHOTO_TAKEN)
        SystemClock.sleep(Cue.PHOTO_TAKEN.cooldownMillis.toLong())
        assertEquals(listOf(true, false, true), listOf(first, again, buzz(Cue.PHOTO_TAKEN)))
    }
}

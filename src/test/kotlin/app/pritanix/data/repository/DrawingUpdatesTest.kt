/*
 * Checks DrawingUpdatesImpl against a LocalBackend: a check records the language it checked, the
 * ideas edition for that language and the check's time, and stores the ideas file through
 * DrawingIdeasRepositoryImpl. Time is never read from a clock; each call to check is handed its
 * timestamp in milliseconds, so the tests control how far apart the checks are.
 */
package app.pritanix.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.drawing.DrawingIdeasCodec
import app.pritanix.stubs.api
import app.pritanix.stubs.backend.LocalBackend
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrawingUpdatesTest {
    /**
     * Built with the test instance, and JUnit makes a new instance per test, so each test gets its
     * own running backend.
     */
    private val backend = LocalBackend().start()

    @After fun stop() = backend.shutdown()

    /** A check keeps the server's ideas edition; the next asks again only after five minutes, and fetches only a new version. */
    @Test fun aCheckKeepsTheIdeasEditionAndAsksAgainOnlyAfterTheInterval() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val api = api(backend, OkHttpClient())
        val ideas = DrawingIdeasRepositoryImpl(context, api, Dispatchers.IO)
        val updates = DrawingUpdatesImpl(context, api, ideas, Dispatchers.IO)
        updates.check(1_000L)
        // The language comes from the device locale, so the test reads it back instead of naming
        // it; !! fails the test if the first check recorded none.
        val language = updates.read().checkedLanguage!!
        assertEquals(mapOf(language to "1"), updates.read().ideas)
        // baseFile is where the check kept the downloaded ideas; decoding it proves the file holds
        // that language's ideas.
        val kept = ideas.cache(language).baseFile
        assertEquals(language, DrawingIdeasCodec.decode(kept.readText())!!.language)

        // With the file gone, any later download would bring it back, which the last assertion
        // watches for.
        kept.delete()
        // 2_000 is one second after the first check, inside the interval, so no check runs and
        // checkedAt stays 1_000.
        updates.check(2_000L)
        assertEquals(1_000L, updates.read().checkedAt)
        // 1_000 + 300_000 ms is exactly five minutes on, so this check runs, yet the edition is
        // still "1" and nothing is fetched.
        updates.check(1_000L + 5 * 60 * 1000)
        assertEquals(1_000L + 5 * 60 * 1000, updates.read().checkedAt)
        assertFalse(kept.exists())
    }

    /** With no app language chosen, a device set to Chinese (Taiwan), read as Traditional Chinese, checks the Chinese ideas, not the English ones. */
    @Test fun aTraditionalChineseDeviceChecksTheChineseIdeas() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val api = api(backend, OkHttpClient())
        // Locale.setDefault changes the whole JVM, so the device locale is saved here and restored
        // in finally, or later tests would run in Taiwanese Chinese.
        val device = Locale.getDefault()
        Locale.setDefault(Locale.TAIWAN)
        try {
            val updates = DrawingUpdatesImpl(context, api, DrawingIdeasRepositoryImpl(context, api, Dispatchers.IO), Dispatchers.IO)
            updates.check(1_000L)
            assertEquals("zh", updates.read().checkedLanguage)
        } finally {
            Locale.setDefault(device)
        }
    }
}

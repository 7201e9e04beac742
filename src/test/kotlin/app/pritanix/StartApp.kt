package app.pritanix

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.pritanix.stubs.backend.LocalBackend
import app.pritanix.stubs.firebase.LocalMessaging
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the replacement server, then the real NibiApplication and MainActivity under Robolectric; prints the
 * screen's tree and writes a screenshot (`-Dstart.screenshot=<file>`, default target/screenshots/app.png).
 * Not part of the test run: `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val app = ApplicationProvider.getApplicationContext<NibiApplication>()
        LocalMessaging.install(app)
        // Installed by hand (no store): the package manager names no installer, as on a device.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The start route resolves once the session store has been read.
            compose.waitUntil(30_000) { compose.onAllNodesWithText("", substring = true).fetchSemanticsNodes().isNotEmpty() }
            compose.waitForIdle()
            println(compose.onRoot().printToString())
            val out = File(System.getProperty("start.screenshot", "target/screenshots/app.png")).absoluteFile
            out.parentFile.mkdirs()
            out.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $out")
        }
    }

    companion object {
        private lateinit var backend: LocalBackend

        @BeforeClass @JvmStatic fun startServer() { backend = LocalBackend().start() }

        @AfterClass @JvmStatic fun stop() = backend.shutdown()
    }
}

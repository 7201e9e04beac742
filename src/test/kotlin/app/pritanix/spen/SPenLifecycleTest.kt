package app.pritanix.spen

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.pritanix.NibiApplication
import app.pritanix.domain.stylus.SPenEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SPenLifecycleTest {
    /** The receiver the app registers at start hands the pen's insert and eject to the injected lifecycle. */
    @Test
    fun penBroadcastsReachTheLifecycleEvents() {
        val context = ApplicationProvider.getApplicationContext<NibiApplication>()
        val seen = mutableListOf<SPenEvent>()
        val job = CoroutineScope(Dispatchers.Unconfined).launch { context.sPen.events.collect { seen += it } }
        context.sendBroadcast(Intent("com.samsung.pen.INSERT").putExtra("penInsert", true))
        context.sendBroadcast(Intent("com.samsung.pen.INSERT").putExtra("penInsert", false))
        shadowOf(Looper.getMainLooper()).idle()
        job.cancel()
        assertEquals(listOf(SPenEvent.INSERTED, SPenEvent.REMOVED), seen)
    }
}

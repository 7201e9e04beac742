package app.pritanix.spen

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import app.pritanix.domain.stylus.SPenEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SPenLifecycleTest {
    @Test
    fun penBroadcastsReachTheLifecycleEvents() {
        val context: Context = ApplicationProvider.getApplicationContext()
        ContextCompat.registerReceiver(
            context, SPenLifecycleReceiver("test"), IntentFilter("com.samsung.pen.INSERT"), ContextCompat.RECEIVER_EXPORTED,
        )
        val seen = mutableListOf<SPenEvent>()
        val job = CoroutineScope(Dispatchers.Unconfined).launch { SPenModule.lifecycle().events.collect { seen += it } }
        context.sendBroadcast(Intent("com.samsung.pen.INSERT").putExtra("penInsert", true))
        context.sendBroadcast(Intent("com.samsung.pen.INSERT").putExtra("penInsert", false))
        shadowOf(Looper.getMainLooper()).idle()
        job.cancel()
        assertEquals(listOf(SPenEvent.INSERTED, SPenEvent.REMOVED), seen)
    }
}

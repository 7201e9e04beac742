package app.pritanix

import kotlinx.coroutines.runBlocking
import org.junit.Test

/** The revision format a phone reads, from the app's start: the server's floor for its conversations rests on it. */
class ReaderCapabilityTest : AppScreenTest() {
    /** A registered phone that the server knows no format of tells it the one this build reads when the app starts. */
    @Test fun aRegisteredPhoneAnnouncesItsRevisionFormatOnStart() {
        val api = enrol("reader@x.org")
        val device = backend.state.devices.getValue(runBlocking { api.profile() }.device.deviceId)
        device.maxRevisionFormatVersion = null
        launch()
        idleUntil { device.maxRevisionFormatVersion == 9 }
    }
}

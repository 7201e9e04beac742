package app.pritanix.data.remote

import java.io.IOException

/** No request is sent: this device has no enrollment, or the server no longer accepts it. */
class ReauthenticationRequiredException : IOException("Reauthentication required")

package app.pritanix.stubs

import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** An HTTP client sending [token] and, when given, [device], as the app's interceptor sends them. */
internal fun deviceClient(token: String, device: String?): OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
    chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").apply { device?.let { header("X-Device-Id", it) } }.build())
}.build()

/** The app's Retrofit client on [backend] over [client]. */
internal fun api(backend: LocalBackend, client: OkHttpClient): ControlPlaneApi = Retrofit.Builder().baseUrl(backend.url).client(client)
    .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
    .build().create(ControlPlaneApi::class.java)

/** An account on [backend], signed up through the Firebase stand-in (and left signed in), verified, and enrolled as one device. */
internal class Account(backend: LocalBackend, email: String) {
    val token: String
    val userId: String
    val deviceId: String
    val client: OkHttpClient
    val api: ControlPlaneApi

    init {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        backend.verifyEmail(email)
        token = FirebaseAuth.getInstance().currentUser!!.getIdToken(true).result.token!!
        val enrolled = runBlocking {
            api(backend, deviceClient(token, null))
                .enrollInstallation("Bearer $token", EnrollmentRequestDto(email, "key", displayName = email.substringBefore('@')))
        }
        userId = enrolled.userId
        deviceId = enrolled.deviceId
        client = deviceClient(token, deviceId)
        api = api(backend, client)
    }
}

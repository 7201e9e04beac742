package app.pritanix.stubs

import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CreateInvitationRequestDto
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.stubs.backend.LocalBackend
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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

/**
 * An account on [backend] named after its address ("bob@x.org" is "Bob"): signed up on the server's sign-in route
 * (whoever the Firebase Auth stand-in has signed in stays so), verified, and enrolled as one device reading revisions
 * up to format 9, as the app's own enrolment tells the server (IdentityRepositoryImpl.REVISION_FORMAT).
 */
internal class Account(backend: LocalBackend, val email: String) {
    val token: String
    val userId: String
    val deviceId: String
    val client: OkHttpClient
    val api: ControlPlaneApi

    init {
        val name = email.substringBefore('@').replaceFirstChar { it.uppercase() }
        val signUp = Request.Builder().url(backend.url + "auth/v1/signUp")
            .post("""{"email":"$email","password":"secret1","displayName":"$name"}""".toRequestBody("application/json".toMediaType()))
        token = OkHttpClient().newCall(signUp.build()).execute().use { Json.parseToJsonElement(it.body!!.string()) }
            .jsonObject.getValue("idToken").jsonPrimitive.content
        backend.verifyEmail(email)
        val enrolled = runBlocking {
            api(backend, deviceClient(token, null)).enrollInstallation("Bearer $token", EnrollmentRequestDto(email, "key", displayName = name, maxRevisionFormatVersion = 9))
        }
        userId = enrolled.userId
        deviceId = enrolled.deviceId
        client = deviceClient(token, deviceId)
        api = api(backend, client)
    }

    /** An invitation token to become friends with this account. */
    fun friendInvitation(): String = runBlocking { api.createInvitation(CreateInvitationRequestDto("FRIEND")).token }
}

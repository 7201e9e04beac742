/*
 * Sends a JSON POST to the service origin plus a path on the IO dispatcher and turns the reply
 * into a result. A 204 gives true, and a 503 whose error code is EMAIL_NOT_CONFIGURED gives false.
 * Any other status of 400 or more throws a Retrofit HttpException that carries the body, and
 * anything else, including 200, throws IOException.
 */
package app.pritanix.data.identity

import app.pritanix.core.environment.AppEnvironment
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import javax.inject.Inject
import javax.inject.Singleton

/** Posts verification email requests to the backend. */
@Singleton
class VerificationEmailSender @Inject constructor(environment: AppEnvironment) {
  /**
   * Redirects and connection retries are off, so a 3xx reply reaches the IOException and no
   * request is resent. Each call is capped at 40 seconds.
   */
  private val client = OkHttpClient.Builder()
    .followRedirects(false)
    .followSslRedirects(false)
    .retryOnConnectionFailure(false)
    .callTimeout(40, TimeUnit.SECONDS)
    .build()

  suspend fun post(path: String, json: String, idToken: String?): Boolean = withContext(Dispatchers.IO) {
    val request = Request.Builder()
      .url("${app.pritanix.core.environment.ServiceOrigins.service}${path}")
      .apply { if (idToken != null) header("Authorization", "Bearer $idToken") }
      .post(json.toRequestBody("application/json".toMediaType()))
      .build()
    client.newCall(request).execute().use { response ->
      if (response.code == 204) return@withContext true
      // peekBody reads a copy, so the same text can be parsed here and also wrapped in the
      // HttpException.
      val body = response.peekBody(Long.MAX_VALUE).string()
      val code = runCatching {
        Json.parseToJsonElement(body).jsonObject["error"]
          ?.jsonObject?.get("code")?.jsonPrimitive?.content
      }.getOrNull()
      if (response.code == 503 && code == "EMAIL_NOT_CONFIGURED") return@withContext false
      if (response.code >= 400) {
        val httpResponse = retrofit2.Response.error<Any?>(
          response.code,
          body.toResponseBody("application/json".toMediaType()),
        )
        throw HttpException(httpResponse)
      }
      throw IOException("Unexpected email response")
    }
  }
}

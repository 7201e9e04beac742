package app.pritanix.stubs

import app.pritanix.data.remote.dto.GroupJoinResultDto
import app.pritanix.data.remote.dto.RevisionDto
import app.pritanix.stubs.backend.LocalBackend
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.security.MessageDigest

/** The rules of the local backend that the app's client rests on, over plain HTTP. */
class LocalBackendTest {
    private val backend = LocalBackend().start()
    private val http = OkHttpClient()

    @After fun stop() = backend.shutdown()

    private class Reply(val code: Int, val body: JsonObject) {
        val error get() = body["error"]?.jsonObject?.get("code")?.jsonPrimitive?.content
        operator fun get(name: String) = body[name]?.jsonPrimitive?.content
    }

    private class Who(val token: String, val device: String?, val userId: String)

    private fun call(method: String, path: String, json: String? = null, who: Who? = null, bytes: ByteArray? = null, url: String? = null): Reply {
        val body = bytes?.toRequestBody() ?: json?.toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(url ?: (backend.url + path.removePrefix("/")))
            .method(method, body ?: if (method == "POST" || method == "PUT") ByteArray(0).toRequestBody() else null)
            .apply { who?.let { header("Authorization", "Bearer ${it.token}"); it.device?.let { d -> header("X-Device-Id", d) } } }
            .build()
        http.newCall(request).execute().use { r ->
            val text = r.body!!.string()
            return Reply(r.code, if (text.startsWith("{")) Json.parseToJsonElement(text).jsonObject else JsonObject(emptyMap()))
        }
    }

    private fun signUp(email: String, installation: String = email): Who {
        val token = call("POST", "auth/v1/signUp", """{"email":"$email","password":"secret1","displayName":"${email.substringBefore('@')}"}""")["idToken"]!!
        backend.verifyEmail(email)
        val enrolled = call("POST", "api/v1/accounts/firebase/devices", """{"installationId":"$installation","identityPublicKey":"k"}""", Who(token, null, ""))
        return Who(token, enrolled["deviceId"], enrolled["userId"]!!)
    }

    private fun friends(a: Who, b: Who) {
        val token = call("POST", "api/v1/invitations", """{"relationshipType":"FRIEND"}""", a)["token"]
        assertEquals(200, call("POST", "api/v1/invitations/accept", """{"token":"$token"}""", b).code)
    }

    @Test fun requestsNeedAValidTokenAndTheCallersOwnEnrolledDevice() {
        val token = call("POST", "auth/v1/signUp", """{"email":"ann@x.org","password":"secret1"}""")["idToken"]!!
        val unverified = call("POST", "api/v1/accounts/firebase/devices", """{"installationId":"i1","identityPublicKey":"k"}""", Who(token, null, ""))
        assertEquals(403 to "EMAIL_NOT_VERIFIED", unverified.code to unverified.error)
        backend.verifyEmail("ann@x.org")
        val nameless = call("POST", "api/v1/accounts/firebase/devices", """{"installationId":"i1","identityPublicKey":"k"}""", Who(token, null, ""))
        assertEquals("DISPLAY_NAME_REQUIRED", nameless.error)
        val ann = Who(token, call("POST", "api/v1/accounts/firebase/devices", """{"installationId":"i1","identityPublicKey":"k","displayName":"Ann"}""", Who(token, null, ""))["deviceId"], "")
        val bob = signUp("bob@x.org")

        assertEquals(401, call("GET", "api/v1/me").code)
        assertEquals(401, call("GET", "api/v1/me", who = Who("forged", ann.device, "")).code)
        assertEquals("DEVICE_NOT_REGISTERED", call("GET", "api/v1/me", who = Who(token, null, "")).error)
        assertEquals("DEVICE_NOT_REGISTERED", call("GET", "api/v1/me", who = Who(token, bob.device, "")).error)
        assertEquals("Ann", call("GET", "api/v1/me", who = ann)["displayName"])
        val taken = call("POST", "api/v1/accounts/firebase/devices", """{"installationId":"i1","identityPublicKey":"k"}""", Who(bob.token, null, ""))
        assertEquals(409 to "INSTALLATION_CONFLICT", taken.code to taken.error)
    }

    @Test fun invitationTokensWorkUntilRevokedAndNeverForTheirOwnMaker() {
        val ann = signUp("ann@x.org")
        val bob = signUp("bob@x.org")
        val link = call("POST", "api/v1/invitations", """{"relationshipType":"PARTNER"}""", ann)
        assertEquals("SELF_INVITE", call("POST", "api/v1/invitations/accept", """{"token":"${link["token"]}"}""", ann).error)
        assertEquals("ann", call("POST", "api/v1/invitations/resolve", """{"token":"${link["token"]}"}""", bob)
            .body["inviter"]!!.jsonObject["displayName"]!!.jsonPrimitive.content)
        val accepted = call("POST", "api/v1/invitations/accept", """{"token":"${link["token"]}"}""", bob)
        assertEquals("PARTNER", accepted["effectiveType"])
        assertEquals(404, call("DELETE", "api/v1/invitations/${link["invitationId"]}", who = bob).code)
        call("DELETE", "api/v1/invitations/${link["invitationId"]}", who = ann)
        assertEquals(410 to "INVITATION_EXPIRED", call("POST", "api/v1/invitations/resolve", """{"token":"${link["token"]}"}""", bob).let { it.code to it.error })
        assertEquals(404, call("POST", "api/v1/invitations/resolve", """{"token":"nothing"}""", bob).code)
    }

    @Test fun groupRolesDecideWhoMayManageWhom() {
        val (owner, admin, member, other) = listOf("o", "a", "m", "x").map { signUp("$it@x.org") }
        listOf(admin, member, other).forEach { friends(owner, it) }
        val group = call("POST", "api/v1/conversations", """{"name":"Crew"}""", owner)["conversationId"]
        listOf(admin, member, other).forEach { call("POST", "api/v1/conversations/$group/members", """{"userId":"${it.userId}"}""", owner) }
        assertEquals(403, call("PATCH", "api/v1/conversations/$group/members/${admin.userId}", """{"role":"ADMIN"}""", member).code)
        assertEquals(204, call("PATCH", "api/v1/conversations/$group/members/${admin.userId}", """{"role":"ADMIN"}""", owner).code)
        assertEquals(403, call("PATCH", "api/v1/conversations/$group", """{"name":"Mine"}""", member).code)
        assertEquals(403, call("DELETE", "api/v1/conversations/$group/members/${owner.userId}", who = admin).code)
        assertEquals(204, call("DELETE", "api/v1/conversations/$group/members/${member.userId}", who = admin).code)
        assertEquals("NOT_A_MEMBER", call("GET", "api/v1/conversations/$group/notes", who = member).error)

        val code = call("POST", "api/v1/conversations/$group/invitations", "{}", admin)["token"]
        assertEquals("REMOVED_FROM_GROUP", call("POST", "api/v1/group-invitations/accept", """{"token":"$code"}""", member).error)
        call("POST", "api/v1/conversations/$group/members/${member.userId}/rejoin", who = admin)
        val joined = call("POST", "api/v1/group-invitations/accept", """{"token":"$code"}""", member).body
        assertEquals("MEMBER", Json.decodeFromJsonElement(GroupJoinResultDto.serializer(), joined).myRole)
        call("POST", "api/v1/conversations/$group/ownership", """{"userId":"${admin.userId}"}""", owner)
        assertEquals("OWNER", call("GET", "api/v1/conversations/$group", who = admin)["myRole"])
    }

    @Test fun aRevisionCommitsOnlyOnceEveryPartIsUploadedOnItsOwnBase() {
        val ann = signUp("ann@x.org")
        val bob = signUp("bob@x.org")
        friends(ann, bob)
        val conversation = call("POST", "api/v1/conversations/direct", """{"userId":"${bob.userId}"}""", ann)["conversationId"]
        val note = call("POST", "api/v1/conversations/$conversation/notes", "{}", ann)["noteId"]
        val parts = mapOf("delta" to "d", "overlay" to "o", "composite" to "c").mapValues { it.value.toByteArray() }
        fun part(bytes: ByteArray) = """{"size":${bytes.size},"sha256":"${sha(bytes)}"}"""
        val auth = call("POST", "api/v1/notes/$note/revisions/uploads",
            """{"delta":${part(parts["delta"]!!)},"overlay":${part(parts["overlay"]!!)},"composite":${part(parts["composite"]!!)}}""", ann)
        val uploads = auth.body["uploads"]!!.jsonObject
        fun url(name: String) = uploads[name]!!.jsonObject["url"]!!.jsonPrimitive.content
        val append = """{"uploadToken":"${auth["uploadToken"]}","baseSequence":0,"contentHash":"${sha(parts["delta"]!!)}"}"""

        assertEquals("CHECKSUM_MISMATCH", call("PUT", "", bytes = "x".toByteArray(), url = url("delta")).error)
        assertEquals(403, call("PUT", "", bytes = parts["delta"], url = url("delta").replace("sig=", "sig=x")).code)
        call("PUT", "", bytes = parts["delta"], url = url("delta"))
        assertEquals("UPLOAD_INCOMPLETE", call("POST", "api/v1/notes/$note/revisions", append, ann).error)
        listOf("overlay", "composite").forEach { call("PUT", "", bytes = parts[it], url = url(it)) }
        assertEquals("STALE_BASE", call("POST", "api/v1/notes/$note/revisions", append.replace("\"baseSequence\":0", "\"baseSequence\":3"), ann).error)
        val revision = call("POST", "api/v1/notes/$note/revisions", append, ann).body
        assertEquals(1, Json.decodeFromJsonElement(RevisionDto.serializer(), revision).sequence)

        val download = call("GET", "api/v1/notes/$note/revisions/${auth["revisionId"]}/download", who = bob).body["downloads"]!!.jsonObject
        val bytes = http.newCall(Request.Builder().url(download["delta"]!!.jsonObject["url"]!!.jsonPrimitive.content).build()).execute().body!!.bytes()
        assertEquals("d", String(bytes))
        assertEquals("NEW_NOTE", backend.pushes.last { it.first == bob.device }.second["eventType"])
    }

    @Test fun theLiveRoomRelaysSignalsOnlyAmongItsMembers() {
        val (ann, bob, eve) = listOf("ann", "bob", "eve").map { signUp("$it@x.org") }
        friends(ann, bob)
        val conversation = call("POST", "api/v1/conversations/direct", """{"userId":"${bob.userId}"}""", ann)["conversationId"]
        val session = call("POST", "api/v1/conversations/$conversation/live-sessions", "{}", ann)["sessionId"]
        assertEquals(404, call("POST", "api/v1/live-sessions/$session/members", who = eve).code)
        call("POST", "api/v1/live-sessions/$session/members", who = bob)
        val frames = java.util.concurrent.LinkedBlockingQueue<String>()
        fun open(who: Who, listener: okhttp3.WebSocketListener) = http.newWebSocket(
            Request.Builder().url("${backend.url}api/v1/live-sessions/$session/socket")
                .header("Authorization", "Bearer ${who.token}").header("X-Device-Id", who.device!!).build(), listener)
        val refused = java.util.concurrent.LinkedBlockingQueue<Int>()
        open(eve, object : okhttp3.WebSocketListener() {
            override fun onFailure(webSocket: okhttp3.WebSocket, t: Throwable, response: okhttp3.Response?) { refused += response?.code ?: 0 }
        })
        assertEquals(403, refused.poll(5, java.util.concurrent.TimeUnit.SECONDS))
        open(bob, object : okhttp3.WebSocketListener() {
            override fun onMessage(webSocket: okhttp3.WebSocket, text: String) { frames += text }
        })
        assertEquals("present", event(frames.poll(5, java.util.concurrent.TimeUnit.SECONDS)))
        val annSocket = open(ann, object : okhttp3.WebSocketListener() {})
        assertEquals("arrived", event(frames.poll(5, java.util.concurrent.TimeUnit.SECONDS)))
        annSocket.send("""{"toDeviceId":"${bob.device}","messageType":"OFFER","payload":"sdp"}""")
        val signal = Json.parseToJsonElement(frames.poll(5, java.util.concurrent.TimeUnit.SECONDS)!!).jsonObject["signal"]!!.jsonObject
        assertEquals(ann.device to "sdp", signal["fromDeviceId"]!!.jsonPrimitive.content to signal["payload"]!!.jsonPrimitive.content)
    }

    private fun event(frame: String?) = Json.parseToJsonElement(frame!!).jsonObject["event"]!!.jsonPrimitive.content

    private fun sha(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}

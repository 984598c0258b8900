// Stand-in for the product's backend: the server that commands the phones it supervises. It serves
// the children API under /sys/api/v1/ (check-in, onboarding, /me, policy, link requests, commands,
// events, usage, apps, mode runs, location), the install log and the self-update manifest and APK,
// from state held in memory, for runs and tests on this machine; not the real server.
package com.obtalio.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** The backend on 127.0.0.1:[port] (0 = any free port); [log] gets one line per request. */
class Backend(private val port: Int = 0, private val log: (String) -> Unit = {}) : AutoCloseable {

    class Supervisor(
        val name: String, val email: String, var phone: String,
        var plan: String, var expiresAt: Instant?, var lifetime: Boolean, var avatarPng: ByteArray?,
    )

    class Child(name: String, val email: String) {
        var name: String = name
        var phone: String? = null
        var avatarB64: String? = null
        var supervisor: Supervisor? = null
        var managedByAdmin = false
        var deviceId: String? = null
    }

    private class Device(val id: String, var token: String, var refused: Boolean = false, var child: Child? = null)

    class LinkRequest(val id: String, val direction: String, var status: String, val supervisor: Supervisor)

    private class Command(val id: String, val type: String, val payload: JsonElement?)

    /** What the app sent, in arrival order. */
    class Received {
        val checkins = CopyOnWriteArrayList<JsonObject>()
        val onboards = CopyOnWriteArrayList<JsonObject>()
        val profilePatches = CopyOnWriteArrayList<JsonObject>()
        /** Each ack's body with its command's "id" added. */
        val acks = CopyOnWriteArrayList<JsonObject>()
        val events = CopyOnWriteArrayList<JsonObject>()
        val usage = CopyOnWriteArrayList<JsonObject>()
        /** Each scanned inventory as sent (the last one is the current inventory). */
        val apps = CopyOnWriteArrayList<JsonArray>()
        val modeRuns = CopyOnWriteArrayList<JsonObject>()
        val locations = CopyOnWriteArrayList<JsonObject>()
        val installLogs = CopyOnWriteArrayList<JsonObject>()
    }

    private class Update(val pkg: String, val versionCode: Int, val versionName: String, val apk: ByteArray)
    private class Reply(val code: Int, val body: ByteArray?, val type: String = JSON_TYPE, val etag: String? = null)
    private class Refusal(val code: Int, val error: String) : Exception(error)

    val received = Received()
    private val lock = Any()
    private val supervisors = LinkedHashMap<String, Supervisor>()
    private val children = ArrayList<Child>()
    private val devices = HashMap<String, Device>()
    private val tokens = HashMap<String, Device>()
    private val revoked = HashSet<String>()
    private val links = ArrayList<LinkRequest>()
    private val commands = ArrayList<Command>()
    private val acked = HashSet<String>()
    private val usageByDay = HashMap<String, JsonObject>()
    private var inventory: JsonArray = JsonArray(emptyList())
    private val scheduleState = LinkedHashMap<String, JsonElement>()
    private val policyOverrides = LinkedHashMap<String, JsonElement>()
    private val updates = LinkedHashMap<String, Update>()
    private var server: HttpServer? = null

    /** "http://127.0.0.1:PORT", once started. */
    val baseUrl: String get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}"

    /** What the app's API base is set to. */
    val apiBaseUrl: String get() = "$baseUrl$API"

    fun start(): Backend {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        s.createContext("/") { ex -> serve(ex) }
        s.start()
        server = s
        return this
    }

    override fun close() { server?.stop(0); server = null }

    /** A supervisor whose plan is unpaid (no expiry, not lifetime) unless the caller gives [expiresAt] or [lifetime]. */
    fun addSupervisor(
        name: String, email: String, phone: String = "", plan: String = "monthly",
        expiresAt: Instant? = null, lifetime: Boolean = false,
        avatarPng: ByteArray? = null,
    ): Supervisor = synchronized(lock) {
        Supervisor(name, email, phone, plan, expiresAt, lifetime, avatarPng).also { supervisors[email.lowercase()] = it }
    }

    /** A child account made beforehand; the first phone checking in without one takes it unless [deviceId] names the phone. */
    fun addChild(name: String, email: String, supervisorEmail: String? = null, deviceId: String? = null): Child = synchronized(lock) {
        val child = Child(name, email).apply { supervisor = supervisorEmail?.let { supervisors.getValue(it.lowercase()) } }
        children += child
        deviceId?.let { device(it).child = child; child.deviceId = it }
        child
    }

    /** Sets top-level policy keys (JsonNull drops one); the keys of "schedule" merge into the child's schedule. */
    fun setPolicy(pieces: JsonObject) = synchronized(lock) {
        for ((key, value) in pieces) when {
            key == "schedule" -> scheduleState.putAll(value.jsonObject)
            value is JsonNull -> policyOverrides.remove(key)
            else -> policyOverrides[key] = value
        }
    }

    /** The schedule as the app's mode calls and [setPolicy] left it. */
    val schedule: JsonObject get() = synchronized(lock) { JsonObject(LinkedHashMap(scheduleState)) }

    fun queueCommand(type: String, payload: JsonElement? = null): String = synchronized(lock) {
        Command(UUID.randomUUID().toString(), type, payload).also { commands += it }.id
    }

    /** The token is refused from now on; check-in then refuses the phone too, unless [reissue]. */
    fun revokeToken(token: String, reissue: Boolean = false) = synchronized(lock) {
        revoked += token
        if (!reissue) tokens[token]?.refused = true
    }

    fun tokenFor(deviceId: String): String? = synchronized(lock) { devices[deviceId]?.token }

    fun child(email: String): Child? = synchronized(lock) { children.find { it.email.equals(email, true) } }

    val linkRequests: List<LinkRequest> get() = synchronized(lock) { links.toList() }

    /** A supervisor asks the child to be supervised; returns the request's id. */
    fun requestLinkFromSupervisor(supervisorEmail: String): String = synchronized(lock) {
        LinkRequest(UUID.randomUUID().toString(), "supervisor_to_user", "pending", supervisors.getValue(supervisorEmail.lowercase()))
            .also { links += it }.id
    }

    /** The supervisor answers a request the child made. */
    fun answerLinkRequest(id: String, accept: Boolean) = synchronized(lock) {
        val request = links.first { it.id == id && it.direction == "user_to_supervisor" }
        answer(request, accept, children.lastOrNull())
    }

    /** Serves [apk] as the update of [packageName], with its sha256 in the manifest. */
    fun publishUpdate(packageName: String, versionCode: Int, versionName: String, apk: ByteArray) = synchronized(lock) {
        updates[packageName] = Update(packageName, versionCode, versionName, apk)
    }

    private fun serve(ex: HttpExchange) {
        val reply = try {
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(lock) { route(ex, ex.requestMethod, ex.requestURI.path, body) }
        } catch (e: Refusal) {
            error(e.code, e.error)
        } catch (e: RuntimeException) { // malformed JSON or a missing or mistyped key
            log("${ex.requestURI.path}: $e")
            error(400, "constraint_violation")
        }
        log("${ex.requestMethod} ${ex.requestURI.path} -> ${reply.code}")
        reply.etag?.let { ex.responseHeaders.set("ETag", it) }
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.code, -1)
        } else {
            ex.responseHeaders.set("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.code, reply.body.size.toLong())
            ex.responseBody.write(reply.body)
        }
        ex.close()
    }

    private fun route(ex: HttpExchange, method: String, path: String, text: String): Reply {
        if (method == "POST" && path.endsWith("/install-log")) return ok { received.installLogs += obj(text) }
        if (method == "GET" && path == "/download/apps.json") return conditional(manifest(), ex)
        if (method == "GET" && path.startsWith("/download/")) {
            val update = updates.values.find { path == "/download/${it.pkg}.apk" } ?: throw Refusal(404, "not_found")
            return Reply(200, update.apk, "application/vnd.android.package-archive")
        }
        val parts = path.removePrefix(API).split('/')
        if (!path.startsWith(API) || parts.firstOrNull() != "children") throw Refusal(404, "not_found")
        val id = parts.getOrNull(2)
        val route = if (parts.size == 4) "$method ${parts[1]}/{id}/${parts[3]}" else "$method ${parts.drop(1).joinToString("/")}"
        when (route) {
            "POST checkin" -> return checkin(obj(text))
            "POST onboard" -> return onboard(obj(text))
        }
        val device = authorized(ex)
        return when (route) {
            "GET me" -> json(me(device))
            "PATCH me" -> obj(text).let { patch ->
                val child = childOf(device)
                patch.str("name")?.let { child.name = it }
                patch.str("phone")?.let { child.phone = it }
                patch.str("avatar_b64")?.let { child.avatarB64 = it }
                received.profilePatches += patch
                json(me(device))
            }
            "PATCH me/modes" -> { childOf(device); scheduleState.putAll(obj(text)); json(me(device)) }
            "POST me/strict-lock" -> {
                childOf(device)
                val minutes = obj(text)["minutes"]?.let { (it as JsonPrimitive).intOrNull }
                if (minutes == null || minutes !in 1..43_200) throw Refusal(422, "invalid_duration")
                scheduleState["strict_lock_enabled"] = JsonPrimitive(true)
                scheduleState["strict_lock_until"] = JsonPrimitive(Instant.now().truncatedTo(ChronoUnit.SECONDS).plusSeconds(minutes * 60L).toString())
                json(me(device))
            }
            "POST me/managed-supervision" -> { childOf(device).managedByAdmin = true; json(me(device)) }
            "PATCH me/mode-apps" -> obj(text).let { patch ->
                childOf(device)
                val mode = patch.str("mode")
                if (mode != "study" && mode != "sleep") throw Refusal(422, "invalid_window")
                val pkg = patch.str("package_name") ?: throw Refusal(400, "constraint_violation")
                val apps = scheduleState["${mode}_apps"]?.jsonArray.orEmpty().map { (it as JsonPrimitive).content } - pkg
                val allowed = (patch["allowed"] as? JsonPrimitive)?.content == "true"
                scheduleState["${mode}_apps"] = JsonArray((if (allowed) apps + pkg else apps).map { JsonPrimitive(it) })
                ok { }
            }
            "GET policy" -> conditional(policy(device), ex)
            "GET usage/week" -> json(usageWeek())
            "POST usage" -> obj(text).let { report ->
                usageByDay[report.str("day") ?: throw Refusal(400, "constraint_violation")] = report
                ok { received.usage += report }
            }
            "GET link-requests" -> json(buildJsonObject {
                putJsonArray("link_requests") {
                    for (r in links) addJsonObject {
                        put("id", r.id); put("direction", r.direction); put("status", r.status)
                        putJsonObject("parent") { put("name", r.supervisor.name); put("email", r.supervisor.email) }
                    }
                }
            })
            "POST link-requests" -> {
                childOf(device)
                val email = obj(text).str("email") ?: throw Refusal(400, "constraint_violation")
                val supervisor = supervisors[email.trim().lowercase()] ?: throw Refusal(404, "supervisor_not_found")
                if (links.none { it.supervisor == supervisor && it.direction == "user_to_supervisor" && it.status == "pending" }) {
                    links += LinkRequest(UUID.randomUUID().toString(), "user_to_supervisor", "pending", supervisor)
                }
                ok { }
            }
            "POST link-requests/{id}/accept", "POST link-requests/{id}/reject" -> {
                val request = links.find { it.id == id && it.direction == "supervisor_to_user" } ?: throw Refusal(404, "not_found")
                answer(request, parts[3] == "accept", childOf(device))
                ok { }
            }
            "GET commands" -> json(JsonArray(commands.filter { it.id !in acked }.map { c ->
                buildJsonObject { put("id", c.id); put("type", c.type); c.payload?.let { put("payload", it) } }
            }))
            "POST commands/{id}/ack" -> {
                if (commands.none { it.id == id }) throw Refusal(404, "command_not_found")
                val ack = obj(text)
                if (ack.str("status") == null) throw Refusal(400, "constraint_violation")
                acked += id!!
                ok { received.acks += JsonObject(ack + ("id" to JsonPrimitive(id))) }
            }
            "POST events" -> ok { received.events += obj(text)["events"]!!.jsonArray.map { it.jsonObject } }
            "PUT apps" -> Json.parseToJsonElement(text).jsonArray.let { apps -> ok { inventory = apps; received.apps += apps } }
            "POST mode-run" -> ok { received.modeRuns += obj(text) }
            "POST location" -> ok { received.locations += obj(text) }
            else -> throw Refusal(404, "not_found")
        }
    }

    private fun checkin(body: JsonObject): Reply {
        received.checkins += body
        val deviceId = body.str("device_id") ?: throw Refusal(400, "constraint_violation")
        val device = device(deviceId)
        if (device.refused) throw Refusal(401, "invalid_device_token")
        // A revoked token the phone may have again is replaced by a fresh one.
        if (device.token in revoked) newToken(device)
        if (device.child == null) children.find { it.deviceId == null }?.let { it.deviceId = deviceId; device.child = it }
        return json(buildJsonObject { put("token", device.token); put("registered", device.child != null) })
    }

    private fun onboard(body: JsonObject): Reply {
        received.onboards += body
        val deviceId = body.str("device_id") ?: throw Refusal(400, "constraint_violation")
        val name = body.str("name")?.trim().orEmpty()
        val email = body.str("email")?.trim().orEmpty()
        if (name.isEmpty() || email.isEmpty()) throw Refusal(422, "constraint_violation")
        if (children.any { it.email.equals(email, true) }) throw Refusal(409, "email_taken")
        val device = device(deviceId)
        if (device.refused) throw Refusal(401, "invalid_device_token")
        if (device.child != null) throw Refusal(409, "device_registered")
        if (device.token in revoked) newToken(device)
        val child = Child(name, email).apply { this.deviceId = deviceId }
        children += child
        device.child = child
        return json(buildJsonObject { put("token", device.token); put("state", state(child)); put("registered", true) })
    }

    private fun answer(request: LinkRequest, accept: Boolean, child: Child?) {
        if (request.status != "pending") throw Refusal(409, "not_pending")
        request.status = if (accept) "accepted" else "rejected"
        if (accept && child != null) child.supervisor = request.supervisor
    }

    private fun device(id: String): Device = devices.getOrPut(id) { Device(id, "").also { newToken(it) } }

    private fun newToken(device: Device) {
        device.token = UUID.randomUUID().toString().replace("-", "")
        tokens[device.token] = device
    }

    private fun bearer(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")

    private fun authorized(ex: HttpExchange): Device {
        val token = bearer(ex)
        if (token == null || token in revoked) throw Refusal(401, "invalid_device_token")
        return tokens[token] ?: throw Refusal(401, "invalid_device_token")
    }

    private fun childOf(device: Device): Child = device.child ?: throw Refusal(403, "not_registered")

    private fun state(child: Child?): String {
        val s = child?.supervisor ?: return "pending"
        return if (s.lifetime || s.expiresAt?.isAfter(Instant.now()) == true) "active" else "expired"
    }

    private fun policy(device: Device): JsonObject {
        val child = device.child
        val state = state(child)
        return JsonObject(buildMap {
            put("state", JsonPrimitive(state))
            put("mode", JsonPrimitive(if (child?.supervisor == null) "default" else if (state == "active") "active" else "ended"))
            put("supervisor_present", JsonPrimitive(child?.supervisor != null))
            child?.supervisor?.expiresAt?.let { put("expires_at", JsonPrimitive(it.toString())) }
            put("schedule", JsonObject(LinkedHashMap(scheduleState)))
            putAll(policyOverrides)
        })
    }

    private fun me(device: Device): JsonObject {
        val child = device.child
        val policy = policy(device)
        return buildJsonObject {
            putJsonObject("user") {
                if (child != null) {
                    put("name", child.name); put("email", child.email)
                    child.avatarB64?.let { put("avatar_url", "data:image/png;base64,$it") }
                }
            }
            child?.supervisor?.let { s ->
                putJsonObject("supervisor") {
                    put("name", s.name); put("email", s.email); put("phone", s.phone)
                    s.avatarPng?.let { put("avatar_url", "data:image/png;base64," + Base64.getEncoder().encodeToString(it)) }
                }
                putJsonObject("subscription") {
                    put("plan", s.plan); put("lifetime", s.lifetime)
                    s.expiresAt?.let {
                        put("expires_at", it.toString())
                        put("days_left", Duration.between(Instant.now(), it).toDays().coerceAtLeast(0))
                    }
                }
            }
            put("state", policy.getValue("state"))
            put("mode", policy.getValue("mode"))
            put("managed_by_admin", child?.managedByAdmin ?: false)
            policy["user_can_manage_modes"]?.let { put("user_can_manage_modes", it) }
            put("schedule", policy.getValue("schedule"))
        }
    }

    /** The seven days ending today (the child's day, in the zone the app counts usage in), from the usage reports; labels from the scanned apps. */
    private fun usageWeek(): JsonObject = buildJsonObject {
        val today = LocalDate.now(ZoneId.of(CHILD_ZONE))
        val labels = inventory.map { it.jsonObject }.associateBy { it.str("package_name") }
        putJsonArray("days") {
            for (back in 6 downTo 0) {
                val day = today.minusDays(back.toLong()).toString()
                val report = usageByDay[day]
                val apps = report?.get("apps")?.jsonArray.orEmpty().map { it.jsonObject }
                addJsonObject {
                    put("day", day)
                    put("total_minutes", apps.sumOf { it.int("used_minutes") })
                    put("screen_unlocks", report?.int("screen_unlocks") ?: 0)
                    putJsonArray("apps") {
                        for (app in apps) addJsonObject {
                            val pkg = app.str("package_name")!!
                            val known = labels[pkg]
                            put("package_name", pkg)
                            put("label", known?.str("label") ?: pkg)
                            known?.str("icon_b64")?.let { put("icon_b64", it) }
                            put("minutes", app.int("used_minutes"))
                            put("opens", app.int("opens"))
                        }
                    }
                }
            }
        }
    }

    private fun manifest(): JsonObject = buildJsonObject {
        putJsonArray("apps") {
            for (u in updates.values) addJsonObject {
                put("package", u.pkg); put("versionCode", u.versionCode); put("versionName", u.versionName)
                put("apk", "/download/${u.pkg}.apk")
                put("sha256", sha256(u.apk))
            }
        }
    }

    /** 200 with an ETag of the body, or 304 when If-None-Match already names it. */
    private fun conditional(body: JsonObject, ex: HttpExchange): Reply {
        val text = body.toString()
        val etag = "\"" + sha256(text.toByteArray()).take(32) + "\""
        if (ex.requestHeaders.getFirst("If-None-Match") == etag) return Reply(304, null, etag = etag)
        return Reply(200, text.toByteArray(), etag = etag)
    }

    private fun ok(keep: () -> Unit): Reply { keep(); return json(buildJsonObject { put("ok", true) }) }
    private fun json(body: JsonElement) = Reply(200, body.toString().toByteArray())
    private fun error(code: Int, error: String) = Reply(code, buildJsonObject { put("error", error) }.toString().toByteArray())
    private fun obj(text: String): JsonObject = Json.parseToJsonElement(text).jsonObject
    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
    private fun JsonObject.int(key: String): Int = (this[key] as? JsonPrimitive)?.intOrNull ?: 0
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    private companion object {
        const val API = "/sys/api/v1/"
        const val JSON_TYPE = "application/json; charset=utf-8"
        /** The app's days (usage, modes) are Cairo days (ModeSettingsSnapshot.DEFAULT_TIME_ZONE). */
        const val CHILD_ZONE = "Africa/Cairo"
    }
}

/** Starts the stand-in on the port in args[0] (default 8080), prints its base URL and serves until killed. */
fun main(args: Array<String>) {
    val backend = Backend(args.firstOrNull()?.toInt() ?: 8080) { System.err.println(it) }.start()
    println(backend.baseUrl)
    CountDownLatch(1).await()
}

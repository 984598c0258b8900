/*
 * Runs ChildMutationDrainer over a Room database in memory and a Retrofit client whose OkHttp
 * interceptor answers from a map keyed by request path. Each test queues outbox rows, fills in the
 * replies, and drains while collecting the outcomes flow. It then checks which paths were sent,
 * what stayed queued and which outcomes were reported. Refused rows are dropped and reported, and
 * the drain moves on. Offline, unauthorized and server-error answers keep the row, add an attempt
 * and stop the drain, until the head row has failed too often.
 */
package com.obtalio.children.sync

import android.app.Application
import androidx.room.Room
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.data.ChildrenDatabase
import com.obtalio.children.network.ChildrenApi
import com.obtalio.core.data.repo.CommandsRepository
import com.obtalio.core.data.repo.OutboxRepository
import com.obtalio.core.network.di.NetworkModule
import java.io.IOException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** The outbox drain's answers to refusals and failures, against canned server replies. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChildMutationDrainerTest {
    private val json = NetworkModule.provideJson()
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ChildrenDatabase::class.java).build()
    private val outbox = OutboxRepository(db)
    private val commands = CommandsRepository(db)
    private val outcomes = ChildMutationOutcomes()

    /** Replies by request path; a null reply is a dropped connection. */
    private val replies = HashMap<String, Pair<Int, String>?>()
    private val sent = ArrayList<String>()
    private val api: ChildrenApi = Retrofit.Builder()
        .baseUrl("http://server.test/sys/api/v1/")
        .client(OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val path = chain.request().url.encodedPath.removePrefix("/sys/api/v1/children/")
            // Each request is logged before it is answered, failures included, so sent keeps the
            // exact order of tries.
            sent += path
            // getValue throws for a path with no entry, so an unexpected request fails the test. A
            // null entry becomes an IOException, as a dropped connection would.
            val (code, body) = replies.getValue(path) ?: throw IOException("line dropped")
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("x")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }).build())
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build().create(ChildrenApi::class.java)
    private val drainer = ChildMutationDrainer(api, outbox, commands, ChildDashboardCache(db, json), outcomes, json)

    @After fun close() = db.close()

    /**
     * The client id defaults to the kind, and each test queues each kind only once.
     */
    private fun queue(kind: String, payload: String, clientId: String = kind) =
        runBlocking { outbox.enqueue(kind, payload, clientId, 0L) }

    private fun drainCollecting(): Pair<Boolean, List<ChildMutationOutcomes.Outcome>> = runBlocking {
        val seen = ArrayList<ChildMutationOutcomes.Outcome>()
        // Starting the collector undispatched on Unconfined subscribes it before drain runs, so no
        // outcome emitted during the drain is missed.
        val collector = launch(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) { outcomes.events.collect { seen += it } }
        val finished = drainer.drain()
        // The collect never ends on its own, so it must be cancelled for runBlocking to return.
        collector.cancel()
        finished to seen
    }

    @Test
    fun refusalsAreDroppedAndReportedAndTheDrainGoesOn() {
        // Claiming the command first gives the ack row a command whose ack state can be checked
        // afterwards.
        runBlocking { commands.claim("c1", "resync", 0L) }
        queue("child_request_link", """{"body":{"email":"nobody@example.com"}}""")
        queue("child_respond_link", """{"requestId":"r1","accept":true}""")
        queue("ack_command", """{"commandId":"c1","status":"done"}""")
        // An unknown kind, and a modes envelope missing its patch, are dropped without any
        // request, as sent shows later.
        queue("child_gone_kind", "{}")
        queue("child_patch_modes", """{"modes":{"sleep":true}}""") // an older envelope without its patch
        queue("child_patch_profile", """{"patch":{"name":"Omar"}}""")
        replies["link-requests"] = 404 to """{"error":"supervisor_not_found"}"""
        replies["link-requests/r1/accept"] = 409 to ""
        replies["commands/c1/ack"] = 404 to """{"error":"command_not_found"}"""
        // The profile patch goes to me, and its body is expected to land in the dashboard cache.
        replies["me"] = 200 to """{"user":{"name":"Omar"},"state":"active"}"""

        val (finished, seen) = drainCollecting()

        assertTrue(finished)
        assertEquals(emptyList<Any>(), runBlocking { outbox.oldest(10) })
        // Only four requests go out, one per row that still has an endpoint.
        assertEquals(listOf("link-requests", "link-requests/r1/accept", "commands/c1/ack", "me"), sent)
        // Refusals carry the server's code (or "unknown" for none); a refused ack counts as acked and is not reported.
        assertEquals(
            listOf("child_request_link" to "supervisor_not_found", "child_respond_link" to "unknown", "child_patch_profile" to null),
            seen.map { it.kind to it.rawCode },
        )
        assertEquals("acked", runBlocking { commands.byId("c1") }?.ackState)
        // The profile reply was cached, so the cached me now carries the served user.
        assertEquals("Omar", runBlocking { ChildDashboardCache(db, json).currentMe() }?.user?.name)
    }

    @Test
    fun offlineUnauthorizedAndBrokenKeepTheRowAndStopUntilBrokenTooOften() {
        queue("child_patch_profile", """{"patch":{"name":"A"}}""")
        queue("child_request_link", """{"body":{"email":"sara@example.com"}}""")
        // me fails as a dropped connection. link-requests would succeed but must never be reached,
        // because a failure stops the drain at the head row.
        replies["me"] = null
        replies["link-requests"] = 200 to """{"ok":true}"""

        var (finished, seen) = drainCollecting()
        assertFalse(finished)
        assertEquals(listOf("me"), sent)
        var head = runBlocking { outbox.oldest(10) }
        // The head row holds one attempt, with the exception's simple name as its error. The row
        // behind it has no attempts yet.
        assertEquals(listOf(1 to "IOException", 0 to null), head.map { it.attempts to it.lastError })

        replies["me"] = 401 to """{"error":"invalid_device_token"}"""
        // A 401 also keeps the row and stops the drain.
        assertFalse(drainCollecting().first)
        replies["me"] = 503 to ""
        repeat(17) { assertFalse(drainCollecting().first) }
        head = runBlocking { outbox.oldest(10) }
        // After one IOException, one 401 and seventeen 503s, the head row has 19 attempts, and its
        // error reads http followed by the status code.
        assertEquals(19 to "http 503", head.first().attempts to head.first().lastError)

        // The twentieth broken answer drops the row, and the rows behind it go out.
        drainCollecting().also { finished = it.first; seen = it.second }
        assertTrue(finished)
        // The dropped head row is not reported; only the row that went out behind it appears in
        // seen.
        assertEquals(listOf("child_request_link"), seen.map { it.kind })
        assertEquals(emptyList<Any>(), runBlocking { outbox.oldest(10) })
    }
}

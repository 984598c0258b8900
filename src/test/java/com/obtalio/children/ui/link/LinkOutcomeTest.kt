/*
 * Checks linkOutcomeMessage, which picks the toast string for a link outcome. It decides from the
 * outcome's kind, its refusal code and, for a response, the accept flag parsed from the payload. A
 * refusal gives an error string, and accepting or declining gives its own string. A payload that
 * does not parse gives no message, and neither does a kind outside the link flow.
 */
package com.obtalio.children.ui.link

import com.obtalio.children.R
import com.obtalio.children.sync.ChildMutationOutcomes.Outcome
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** The toast a link outcome earns: sent or not, and for an answer, accepted, declined or failed. */
class LinkOutcomeTest {

    private val json = Json { ignoreUnknownKeys = true }
    private fun outcome(kind: String, refusal: String? = null, payload: String = "{}") = Outcome(kind, "id", refusal, payload)

    @Test
    fun eachLinkOutcomeMapsToItsMessage() {
        assertEquals(R.string.link_sent, linkOutcomeMessage(outcome("child_request_link"), json))
        assertEquals(R.string.link_error, linkOutcomeMessage(outcome("child_request_link", "supervisor_not_found"), json))
        val accept = """{"requestId":"r1","accept":true}"""
        val reject = """{"requestId":"r1","accept":false}"""
        assertEquals(R.string.link_accepted, linkOutcomeMessage(outcome("child_respond_link", payload = accept), json))
        assertEquals(R.string.link_rejected, linkOutcomeMessage(outcome("child_respond_link", payload = reject), json))
        // The refusal wins over the accept flag: an accepted answer that was refused shows the
        // respond error.
        assertEquals(R.string.link_respond_error, linkOutcomeMessage(outcome("child_respond_link", "not_pending", accept), json))
        // A payload that cannot be parsed yields null instead of throwing.
        assertEquals(null, linkOutcomeMessage(outcome("child_respond_link", payload = "not json"), json))
        assertEquals(null, linkOutcomeMessage(outcome("child_profile"), json))
    }
}

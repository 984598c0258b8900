/*
 * Tests RefusedBearerStep, the per-tick handling of a bearer token the server refused, together
 * with the helpers that read a check-in answer. The step is wired from lambdas over test fields,
 * so each run shows how many reissue attempts and live stops it made. Retries follow
 * RefusedBearer's own elapsed clock, and after no answer the step waits half as long as after a
 * refusal. reissueOutcome maps an API result to a Reissue value. reissueBearer calls check-in only
 * when a stored token and a device id are both present, and adopts the new token on success.
 */
package com.obtalio.children.sync

import android.app.Application
import android.content.SharedPreferences
import com.obtalio.children.network.ChildCheckinResponse
import com.obtalio.core.network.AdultErrorCode
import com.obtalio.core.network.ApiResult
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** What a refused bearer does on each sync tick, and how a re-issue check-in is read. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RefusedBearerStepTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lapse", 0)
    /**
     * An elapsed clock the test moves by hand, read by RefusedBearer.
     */
    private var now = 100_000L
    private var refused = true
    private var answer = Reissue.REFUSED
    private var attempts = 0
    private var stops = 0

    /**
     * Each collaborator is a lambda over the fields above, so a test changes the refusal, the
     * reissue answer or the clock between runs.
     */
    private fun step(store: ChildLapseStore = ChildLapseStore(prefs)) = RefusedBearerStep(
        recovery = RefusedBearer(nowElapsed = { now }),
        lapse = store,
        isRefused = { refused },
        clearRefused = { refused = false },
        reissue = { attempts++; answer },
        stopLive = { stops++ },
    )

    @Test
    fun refusedBearerRetriesOnItsOwnClockAndPollsOnlyOnceRecovered() = runBlocking {
        // A served record is stored first, so the Refused tick has a kept answer to carry.
        ChildLapseStore(prefs).record("active", supervisorPresent = true)
        val step = step()
        // Refused: live updates stop, the kept answer is carried, no poll; the next try waits a minute.
        assertEquals(RefusedBearerTick.Refused(ServedLapse("active", true, false)), step.run())
        // The first run makes one reissue attempt and stops live updates once.
        assertEquals(1 to 1, attempts to stops)
        now += 59_999
        // One millisecond short of a minute, the step still waits and attempts nothing.
        assertEquals(RefusedBearerTick.Waiting, step.run())
        assertEquals(1, attempts)
        // Silence waits only half as long before the next try.
        now += 1; answer = Reissue.UNREACHABLE
        // At a full minute, the second try runs. With no answer, the tick reads Waiting rather
        // than Refused.
        assertEquals(RefusedBearerTick.Waiting, step.run())
        // Thirty seconds later, half the wait after a refusal, the third try succeeds.
        now += 30_000; answer = Reissue.REISSUED
        val recovered = step.run()
        assertEquals(RefusedBearerTick.Recovered, recovered)
        assertTrue(recovered.mayPoll)
        // In this run, every attempt also stopped live updates, so stops keeps pace with attempts.
        assertEquals(3 to 3, attempts to stops)
        // Recovery cleared the refusal through clearRefused.
        assertFalse(refused)
        // With the refusal cleared nothing more is attempted.
        assertEquals(RefusedBearerTick.NotRefused, step.run())
        assertEquals(3, attempts)
    }

    @Test
    fun anUnreadableLapseStoreCarriesNoKeptAnswer() = runBlocking {
        // Throwing from getAll makes the store unreadable, while every other call still reaches
        // the real preferences.
        val unreadable = object : SharedPreferences by prefs {
            override fun getAll(): MutableMap<String, *> = throw IllegalStateException("locked")
        }
        val tick = step(ChildLapseStore(unreadable)).run()
        // The tick is still Refused but carries no kept answer, and polling is not allowed.
        assertEquals(RefusedBearerTick.Refused(null), tick)
        assertFalse(tick.mayPoll)
    }

    @Test
    fun reissueIsReadFromTheCheckinAnswer() = runBlocking {
        // An unauthorized answer reads as REFUSED, and so does a wrong_product refusal with status
        // 403. The same code with 409, another code with 403, a broken reply and an offline call
        // all read as UNREACHABLE.
        assertEquals(Reissue.REFUSED, reissueOutcome(ApiResult.Unauthorized))
        assertEquals(Reissue.REFUSED, reissueOutcome(ApiResult.Refused(AdultErrorCode.WRONG_PRODUCT, "wrong_product", 403)))
        assertEquals(Reissue.UNREACHABLE, reissueOutcome(ApiResult.Refused(AdultErrorCode.WRONG_PRODUCT, "wrong_product", 409)))
        assertEquals(Reissue.UNREACHABLE, reissueOutcome(ApiResult.Refused(AdultErrorCode.UNKNOWN, "banned", 403)))
        assertEquals(Reissue.UNREACHABLE, reissueOutcome(ApiResult.Broken(502, null)))
        assertEquals(Reissue.UNREACHABLE, reissueOutcome(ApiResult.Offline(IOException())))

        val adopted = ArrayList<String>()
        val fresh = ChildCheckinResponse(token = "t2", registered = true)
        // Both the check-in lambda and the adopt lambda log into adopted, so the order of calls is
        // visible.
        suspend fun reissue(stored: String?, deviceId: String?, result: ApiResult<ChildCheckinResponse>) =
            reissueBearer(stored, deviceId, { id -> adopted += "checkin:$id"; result }, { r, id -> adopted += "${r.token}@$id" })
        // No token held, or no device id: nothing is asked.
        assertEquals(Reissue.UNREACHABLE, reissue(null, "phone", ApiResult.Success(fresh)))
        assertEquals(Reissue.UNREACHABLE, reissue("t1", null, ApiResult.Success(fresh)))
        assertEquals(emptyList<String>(), adopted)
        // An unauthorized check-in is asked once, and nothing is adopted.
        assertEquals(Reissue.REFUSED, reissue("t1", "phone", ApiResult.Unauthorized))
        assertEquals(listOf("checkin:phone"), adopted)
        assertEquals(Reissue.REISSUED, reissue("t1", "phone", ApiResult.Success(fresh)))
        // On success, the new token is adopted with the device id, after the check-in call.
        assertEquals(listOf("checkin:phone", "checkin:phone", "t2@phone"), adopted)
    }
}

/*
 * Tests of the self-update trust rules as pure functions. They cover URL resolution against the
 * update base, the Candidate-versus-Installed verdict and its order of checks, the pick of a
 * signer source, the retry backoff for a refused version, and manifest parsing.
 */
package com.obtalio.core.engine.update

import com.obtalio.core.engine.update.UpdateGate.Refusal
import com.obtalio.core.engine.update.UpdateGate.SignerSource
import com.obtalio.core.engine.update.UpdateGate.Verdict
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The trust rules of job 25, the self-update: where an APK may come from, which file is taken, when a refused one is tried again. */
@RunWith(RobolectricTestRunner::class) // org.json for the manifest
class UpdateRulesTest {

    @Test
    fun apkUrlsAreRelativeToTheBaseOrHttpsOnItsHostAndSubdomains() {
        val base = "https://updates.example.com/"
        // The href is trimmed and resolved against the base.
        assertEquals("https://updates.example.com/download/a.apk", UpdateUrls.resolveTrusted(" download/a.apk ", base))
        assertEquals("https://updates.example.com/download/a.apk", UpdateUrls.resolveTrusted("/download/a.apk", base))
        assertEquals("https://cdn.updates.example.com/a.apk", UpdateUrls.resolveTrusted("https://cdn.updates.example.com/a.apk", base))
        assertNull("plain http", UpdateUrls.resolveTrusted("http://updates.example.com/a.apk", base))
        // A host only counts as a subdomain when the base host follows a dot, so "evilupdates"
        // fails.
        assertNull("a host that only ends the same", UpdateUrls.resolveTrusted("https://evilupdates.example.com/a.apk", base))
        assertNull("a foreign host", UpdateUrls.resolveTrusted("https://example.org/a.apk", base))
        assertNull(UpdateUrls.resolveTrusted("  ", base))
        // With an unparsable base, even an https URL on the right host is refused.
        assertNull("a malformed base", UpdateUrls.resolveTrusted("https://updates.example.com/a.apk", "not a url"))
    }

    @Test
    fun aFileIsTakenOnlyWithTheManifestHashThisPackageANewerVersionAndTheSameSigners() {
        val installed = UpdateGate.Installed(SELF, 10, setOf("aa11", "bb22"))
        // The signer digests are upper case and in another order, and the manifest hash below is
        // upper case, yet the candidate is accepted, so both comparisons ignore case and the order
        // of signers.
        val good = UpdateGate.Candidate(SELF, 11, setOf("BB22", "AA11"), sha256 = "c0ffee")
        fun refusal(c: UpdateGate.Candidate, sha: String? = "C0FFEE", i: UpdateGate.Installed = installed) =
            (UpdateGate.accept(c, i, sha) as? Verdict.Refuse)?.why

        assertEquals(Verdict.Accept, UpdateGate.accept(good, installed, "C0FFEE"))
        // A null manifest hash skips the hash check.
        assertEquals(Verdict.Accept, UpdateGate.accept(good, installed, null))
        assertEquals("the hash is checked before anything read from the file",
            Refusal.SHA256_MISMATCH, refusal(good.copy(packageName = "com.evil", sha256 = "bad")))
        assertEquals(Refusal.NOT_AN_APK, refusal(good.copy(packageName = null)))
        assertEquals(Refusal.FOREIGN_PACKAGE, refusal(good.copy(packageName = "com.evil")))
        // The same versionCode, 10, is not newer.
        assertEquals(Refusal.NOT_NEWER, refusal(good.copy(versionCode = 10)))
        // Both signer sets are empty here, which is refused as NO_SIGNER rather than accepted as a
        // match.
        assertEquals(Refusal.NO_SIGNER, refusal(good.copy(signerDigests = emptySet()), i = installed.copy(signerDigests = emptySet())))
        // A candidate signed by only one of the installed signers is refused.
        assertEquals(Refusal.WRONG_SIGNER, refusal(good.copy(signerDigests = setOf("aa11"))))

        val entry = AutoUpdateManager.AppUpdate(SELF, 11, "1.1", "/download/a.apk", null)
        assertTrue(UpdateGate.wantsDownload(entry, installed))
        assertFalse(UpdateGate.wantsDownload(entry.copy(versionCode = 10), installed))
        assertFalse(UpdateGate.wantsDownload(entry.copy(packageName = "com.evil"), installed))
        // With no installed package nothing is downloaded.
        assertFalse(UpdateGate.wantsDownload(entry, null))
    }

    @Test
    fun signersComeFromTheFirstReaderThatHasThem() {
        val a = byteArrayOf(1); val b = byteArrayOf(2); val c = byteArrayOf(3)
        // Arguments are the contents signers, a flag, the history and the legacy signatures. The
        // contents signers win here, and each entry is stored as the sha256Hex of its bytes.
        assertEquals(UpdateGate.SignerRead(SignerSource.CONTENTS_SIGNERS, setOf(UpdateGate.sha256Hex(a))),
            UpdateGate.readSigners(listOf(a), false, listOf(b), listOf(c)))
        // An empty contents list is passed over, and only the last entry of the history is used.
        assertEquals("the last of a single signer's history", UpdateGate.SignerRead(SignerSource.HISTORY_LAST, setOf(UpdateGate.sha256Hex(c))),
            UpdateGate.readSigners(emptyList(), false, listOf(b, c), listOf(a)))
        // When the flag is true, the history is passed over even though it is not empty, and the
        // legacy list is read.
        assertEquals(SignerSource.LEGACY_SIGNATURES, UpdateGate.readSigners(null, true, listOf(b), listOf(a)).source)
        assertEquals(UpdateGate.SignerRead(SignerSource.NONE, emptySet()), UpdateGate.readSigners(null, false, null, null))
    }

    @Test
    fun aRefusedVersionBacksOffAndIsGivenUpAfterSixFailuresUntilANewerOne() {
        val t = 1_000_000_000L
        val hour = 3_600_000L
        var state = UpdateRetry.afterFailure(11, UpdateRetry.State.NONE, t)
        // The first failure of version 11 sets the count to 1 and the next attempt to one hour
        // later.
        assertEquals(UpdateRetry.State(11, 1, t + hour), state)
        assertFalse(UpdateRetry.mayTry(11, state, t + hour - 1))
        assertTrue(UpdateRetry.mayTry(11, state, t + hour))
        assertTrue("a newer release starts fresh", UpdateRetry.mayTry(12, state, t))
        // An attempt set 49 hours ahead, beyond the 24-hour cap reached below, is treated as a
        // clock set back and allowed at once.
        assertTrue("a next attempt impossibly far ahead (clock set back)", UpdateRetry.mayTry(11, state.copy(nextAttemptAtMs = t + 49 * hour), t))
        repeat(5) { state = UpdateRetry.afterFailure(11, state, t) }
        // After six failures the delay is capped at 24 hours.
        assertEquals(UpdateRetry.State(11, 6, t + 24 * hour), state)
        // At a count of six, version 11 is never tried again, however much later.
        assertFalse("given up", UpdateRetry.mayTry(11, state, t + 1000 * hour))
        assertEquals(UpdateRetry.State(11, 7, t + 24 * hour), UpdateRetry.afterFailure(11, state, t))
        // A failure of a different version starts the count again from 1.
        assertEquals(UpdateRetry.State(12, 1, t + hour), UpdateRetry.afterFailure(12, state, t))
    }

    @Test
    fun theManifestKeepsOnlyEntriesWithAPackageAndAVersion() {
        val apps = AutoUpdateManager.parseManifest(
            """{"apps":[{"package":" $SELF ","versionCode":11,"sha256":" AB12\n"},{"package":"","versionCode":3},{"package":"x"},""" +
                """{"package":"y","versionCode":2,"apk":"https://u.example/y.apk","sha256":"  "}]}""",
        )!!
        // The package is trimmed. The sha256 is trimmed and lowercased, and a blank one becomes
        // null. A missing apk becomes "/download/<package>.apk", and a missing versionName becomes
        // "". The entries with an empty package or no versionCode are dropped.
        assertEquals(listOf(
            AutoUpdateManager.AppUpdate(SELF, 11, "", "/download/$SELF.apk", "ab12"),
            AutoUpdateManager.AppUpdate("y", 2, "", "https://u.example/y.apk", null),
        ), apps)
        // JSON with no "apps" gives an empty list, while text that is not JSON gives null.
        assertEquals(emptyList<AutoUpdateManager.AppUpdate>(), AutoUpdateManager.parseManifest("{}"))
        assertNull(AutoUpdateManager.parseManifest("not json"))
    }

    private companion object {
        const val SELF = "com.obtalio.children"
    }
}

package com.obtalio.core.engine.update

import java.io.File
import java.security.MessageDigest

/**
 * The trust rules for a self-update, kept apart from the plumbing that goes
 * and gets the APK.
 */
object UpdateGate {

    /** One installed build, what an update is judged against. */
    data class Installed(
        val packageName: String,
        val versionCode: Long,
        /** SHA-256 of every signing certificate, hex. Empty means none could be read. */
        val signerDigests: Set<String>,
    )

    /** What a downloaded file says about itself. [packageName] null means the platform could not read one. */
    data class Candidate(
        val packageName: String?,
        val versionCode: Long,
        val signerDigests: Set<String>,
        /** Hex, as measured off the file. */
        val sha256: String,
    )

    sealed class Verdict {
        object Accept : Verdict()
        data class Refuse(val why: Refusal, val detail: String) : Verdict()
    }

    /** Why a file was turned down. */
    enum class Refusal {
        SHA256_MISMATCH,
        NOT_AN_APK,
        FOREIGN_PACKAGE,
        NOT_NEWER,
        NO_SIGNER,
        WRONG_SIGNER,
    }

    /** The manifest entry for [selfPackage], or null when the manifest has none. */
    fun selfEntry(apps: List<AutoUpdateManager.AppUpdate>, selfPackage: String): AutoUpdateManager.AppUpdate? =
        apps.firstOrNull { it.packageName == selfPackage }

    /** Whether [entry] is a newer build of the installed package. Nothing installed means no. */
    fun wantsDownload(entry: AutoUpdateManager.AppUpdate, installed: Installed?): Boolean {
        // With nothing installed there is nothing to compare signers against in accept, so nothing
        // is fetched.
        if (installed == null) return false
        if (entry.packageName != installed.packageName) return false
        return entry.versionCode > installed.versionCode
    }

    /**
     * Would this file be taken. Every turn-down leaves the box on the build it has.
     *
     * Applied in order. A file failing several checks is named for the first.
     *
     * @param expectedSha256 The manifest's hash, or null where the manifest gave none,
     *   in which case the hash is not checked.
     */
    fun accept(candidate: Candidate, installed: Installed, expectedSha256: String?): Verdict {
        // The hash is checked first, so a file that differs from the manifest's is refused on that
        // count before anything read out of it is used. Hex case is ignored on both sides.
        if (expectedSha256 != null &&
            !expectedSha256.equals(candidate.sha256, ignoreCase = true)) {
            return deny(Refusal.SHA256_MISMATCH,
                "sha256 ${candidate.sha256} is not the manifest's $expectedSha256")
        }

        // A null name is where the platform could not parse the file at all.
        val packageName = candidate.packageName
            ?: return deny(Refusal.NOT_AN_APK, "the platform cannot read the file as an APK")

        if (packageName != installed.packageName) {
            return deny(Refusal.FOREIGN_PACKAGE,
                "the file is $packageName, not ${installed.packageName}")
        }

        // An equal versionCode is refused too, so reinstalling the same build never counts as an
        // update. This matches the strict greater-than in wantsDownload.
        if (candidate.versionCode <= installed.versionCode) {
            return deny(Refusal.NOT_NEWER,
                "the file is versionCode ${candidate.versionCode}, installed is ${installed.versionCode}")
        }

        // Both sides are lowercased into sets, so hex case, order and duplicates never cause a
        // mismatch.
        val offer = candidate.signerDigests.mapTo(HashSet()) { it.lowercase() }
        val have = installed.signerDigests.mapTo(HashSet()) { it.lowercase() }
        // An empty side is refused here rather than compared, since two empty sets are equal and
        // would otherwise pass as the same signer.
        if (offer.isEmpty() || have.isEmpty()) {
            return deny(Refusal.NO_SIGNER,
                "no signer could be read (file ${offer.size}, installed ${have.size})")
        }
        // The sets must be exactly equal. A file with one signer more or one fewer than the
        // installed build is refused.
        if (offer != have) {
            return deny(Refusal.WRONG_SIGNER, "the file is signed by $offer, installed by $have")
        }

        return Verdict.Accept
    }

    private fun deny(why: Refusal, detail: String): Verdict = Verdict.Refuse(why, detail)

    /** Which signing reader produced a [SignerRead]. */
    enum class SignerSource { CONTENTS_SIGNERS, HISTORY_LAST, LEGACY_SIGNATURES, NONE }

    /** A file's signers and the reader that produced them. */
    data class SignerRead(val source: SignerSource, val digests: Set<String>)

    /**
     * The first reader that yields a signer:
     *
     *   1. [contentsSigners]  -- every certificate given.
     *   2. [certificateHistory] -- only when [hasMultipleSigners] is false, its last certificate.
     *   3. [legacySignatures] -- every certificate given.
     *
     * A reader that is null or empty hands the question down to the next.
     */
    fun readSigners(
        contentsSigners: List<ByteArray>?,
        hasMultipleSigners: Boolean,
        certificateHistory: List<ByteArray>?,
        legacySignatures: List<ByteArray>?,
    ): SignerRead {
        if (!contentsSigners.isNullOrEmpty()) {
            return SignerRead(SignerSource.CONTENTS_SIGNERS, digests(contentsSigners))
        }
        /**
         * The history is only used for a single signer. Only its last entry is taken, not the
         * whole lineage.
         */
        if (!hasMultipleSigners && !certificateHistory.isNullOrEmpty()) {
            return SignerRead(SignerSource.HISTORY_LAST, digests(listOf(certificateHistory.last())))
        }
        if (!legacySignatures.isNullOrEmpty()) {
            return SignerRead(SignerSource.LEGACY_SIGNATURES, digests(legacySignatures))
        }
        return SignerRead(SignerSource.NONE, emptySet())
    }

    private fun digests(certificates: List<ByteArray>): Set<String> =
        certificates.mapTo(HashSet()) { sha256Hex(it) }

    /** The manifest's hash, trimmed and lowercased, or null when it is blank. */
    fun manifestSha256(raw: String): String? {
        // For example, " AB12\n" becomes "ab12", and all-whitespace input becomes null, so accept
        // skips the hash check.
        val clean = raw.trim().lowercase()
        return clean.ifEmpty { null }
    }

    /** SHA-256 of a file, lowercase hex. */
    fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { stream ->
            val buffer = ByteArray(DIGEST_BUFFER_BYTES)
            while (true) {
                // read returns -1 only at end of stream. A short read just feeds fewer bytes to
                // the digest.
                val read = stream.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().hex()
    }

    /** SHA-256 of raw bytes, such as a certificate, lowercase hex. */
    fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).hex()

    /**
     * Each byte gives two lowercase hex digits, negative bytes included (-1 gives "ff"), so a
     * SHA-256 is always 64 characters.
     */
    private fun ByteArray.hex(): String = joinToString(separator = "") { "%02x".format(it) }

    private const val SHA_256 = "SHA-256"

    /** Reading a downloaded file does not need its whole length in memory. */
    private const val DIGEST_BUFFER_BYTES = 64 * 1024
}

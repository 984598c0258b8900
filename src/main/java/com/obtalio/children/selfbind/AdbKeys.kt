/*
 * Supplies one RSA key pair for adb, kept in two files in the app's files directory. keyPair
 * checks the in-memory cache first, then tries load, and otherwise generates a fresh pair, stores
 * it with a self-signed certificate and caches it. A loaded pair takes its public key from the
 * stored certificate, so the key file and certificate file must stay in step. certificate calls
 * keyPair first so that the certificate file exists, then reads it back.
 */
package com.obtalio.children.selfbind

import android.content.Context
import android.util.Log
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.File
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Date

/**
 * The RSA key pair this app uses for adb.
 *
 * The key is generated once and kept in app-private storage, together
 * with a self-signed certificate for it.
 */
object AdbKeys {

    /**
     * Sets the RSA modulus size used by generate.
     */
    private const val KEY_BITS = 2048
    private const val SUBJECT = "CN=Lumen, O=Lumen, C=EG"
    private const val KEY_FILE = "selfbind-adb.pk8"
    private const val CERT_FILE = "selfbind-adb.crt"

    /** Roughly ten years. */
    private const val VALIDITY_MS = 10L * 365 * 24 * 3600 * 1000

    private const val TAG = "SelfBindAdbKeys"

    @Volatile
    private var cached: KeyPair? = null

    /**
     * The lock keeps two concurrent first calls from each generating and writing a different pair.
     */
    @Synchronized
    fun keyPair(context: Context): KeyPair =
        cached ?: (load(context) ?: generate().also { store(context, it) })
            .also { cached = it }

    /**
     * Calling keyPair first guarantees the certificate file has been loaded or written before it
     * is read.
     */
    fun certificate(context: Context): Certificate =
        (keyPair(context).public as? PublicKey)?.let { readCert(context) }
            ?: error("certificate missing after key pair was prepared")

    private fun load(context: Context): KeyPair? {
        val keyFile = File(context.filesDir, KEY_FILE)
        val certFile = File(context.filesDir, CERT_FILE)
        // Both files are required, because the private key alone does not rebuild the pair.
        if (!keyFile.exists() || !certFile.exists()) return null
        return try {
            val private = KeyFactory.getInstance("RSA")
                .generatePrivate(PKCS8EncodedKeySpec(keyFile.readBytes()))
            val cert = certFile.inputStream()
                .use { CertificateFactory.getInstance("X.509").generateCertificate(it) }
            KeyPair(cert.publicKey, private)
        } catch (e: Exception) {
            Log.e(TAG, "Could not load the stored adb key; regenerating", e)
            // Removing both files lets generate replace them cleanly instead of leaving a
            // half-valid set.
            keyFile.delete(); certFile.delete()
            null
        }
    }

    private fun readCert(context: Context): Certificate =
        File(context.filesDir, CERT_FILE).inputStream()
            .use { CertificateFactory.getInstance("X.509").generateCertificate(it) }

    private fun generate(): KeyPair =
        KeyPairGenerator.getInstance("RSA").apply { initialize(KEY_BITS, SecureRandom()) }
            .generateKeyPair()

    private fun store(context: Context, pair: KeyPair) {
        val cert = selfSign(pair)
        // The private key's default RSA encoding is PKCS#8, which is the format load expects.
        File(context.filesDir, KEY_FILE).writeBytes(pair.private.encoded)
        File(context.filesDir, CERT_FILE).writeBytes(cert.encoded)
    }

    private fun selfSign(pair: KeyPair): X509Certificate {
        val now = System.currentTimeMillis()
        val name = X500Name(SUBJECT)
        val holder = JcaX509v3CertificateBuilder(
            name,
            BigInteger.valueOf(now),
            Date(now),
            Date(now + VALIDITY_MS),
            name,
            pair.public,
        ).build(JcaContentSignerBuilder("SHA256withRSA").build(pair.private))
        return JcaX509CertificateConverter().getCertificate(holder)
    }
}

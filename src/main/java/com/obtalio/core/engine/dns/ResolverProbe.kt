package com.obtalio.core.engine.dns

import android.util.Log
import java.io.DataInputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Answers one question: is this resolver actually serving?
 *
 * A TLS handshake that completes only says something is listening on :853.
 * A server that accepted the connection and never answers would pass that
 * check, so the probe asks for an actual DNS answer.
 *
 * Blocking — always call from IO.
 */
object ResolverProbe {

    private const val TAG = "ObtalioResolverProbe"

    // A server that has not answered in five seconds has not answered.
    private const val TIMEOUT_MS = 5_000
    /**
     * A reserved name, so the probe never depends on a real record. What counts is that a reply
     * arrives.
     */
    private const val PROBE_NAME = "resolver-check.example"
    private const val DOT_PORT = 853
    private const val MAX_RESPONSE = 4096

    private val random = SecureRandom()

    /**
     * True only on a proven identity AND a proven answer.
     *
     * We connect by ADDRESS but verify the certificate against the
     * [sni] HOST, with the default [HttpsURLConnection] hostname verifier.
     */
    fun answers(address: String, sni: String): Boolean {
        return try {
            Socket().use { raw ->
                raw.connect(InetSocketAddress(address, DOT_PORT), TIMEOUT_MS)
                // Also bounds the handshake and the response reads.
                raw.soTimeout = TIMEOUT_MS

                // With autoClose false, closing the TLS socket leaves raw open. The outer use
                // closes it.
                val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
                (factory.createSocket(raw, sni, DOT_PORT, false) as SSLSocket).use { tls ->
                    val params = tls.sslParameters
                    params.serverNames = listOf(SNIHostName(sni))
                    tls.sslParameters = params

                    tls.startHandshake()

                    // The handshake checks the chain against the default trust store but not the
                    // name. The verifier checks the name.
                    val verifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    if (!verifier.verify(sni, tls.session)) {
                        Log.w(TAG, "$address presented a certificate that is not $sni")
                        return false
                    }
                    askOnce(tls)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "$sni at $address did not answer: ${e.javaClass.simpleName} ${e.message}")
            // Any failure, including timeouts and EOF, reads as not answering.
            false
        }
    }

    /** One query, one answer. */
    private fun askOnce(tls: SSLSocket): Boolean {
        // A random 16-bit ID ties the reply to this query.
        val txId = random.nextInt(65536)
        val query = DnsWire.query(txId, PROBE_NAME)
        val out = tls.outputStream
        // DNS over TLS carries a 2-byte big-endian length prefix per message.
        out.write(DnsWire.framed(query))
        out.flush()

        val input = DataInputStream(tls.inputStream)
        val len = input.readUnsignedShort()
        // The prefix can claim up to 65535. This caps the allocation.
        if (len > MAX_RESPONSE) {
            return false
        }
        val data = ByteArray(len)
        input.readFully(data)
        return DnsWire.isResponseTo(txId, data)
    }
}

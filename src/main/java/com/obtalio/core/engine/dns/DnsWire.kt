package com.obtalio.core.engine.dns

import java.io.ByteArrayOutputStream

/**
 * RFC 1035 messages, as far as a filtering resolver needs them: one question,
 * A/IN, no extensions. Enough to ask a resolver whether it will answer, and to
 * recognise the answer.
 */
object DnsWire {

    private const val HEADER_LENGTH = 12
    private const val FLAG_RESPONSE = 0x80
    private const val FLAG_RECURSION_DESIRED = 0x100

    private const val TYPE_A = 1
    private const val CLASS_IN = 1

    private const val MAX_LABEL = 63
    private const val MAX_ID = 0xFFFF

    fun query(id: Int, name: String): ByteArray {
        require(id in 0..MAX_ID) { "id out of range" }
        val out = ByteArrayOutputStream()
        out.short(id)
        out.short(FLAG_RECURSION_DESIRED)
        out.short(1)      // questions
        out.short(0)      // answers
        out.short(0)      // authority
        out.short(0)      // additional
        for (label in name.trimEnd('.').split('.')) {
            val bytes = label.toByteArray(Charsets.US_ASCII)
            require(bytes.isNotEmpty() && bytes.size <= MAX_LABEL) { "bad label in $name" }
            out.write(bytes.size)
            out.write(bytes)
        }
        out.write(0)
        out.short(TYPE_A)
        out.short(CLASS_IN)
        return out.toByteArray()
    }

    /** Length-prefixed, as DNS runs over TCP and over DoT alike. */
    fun framed(message: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        out.short(message.size)
        out.write(message)
        return out.toByteArray()
    }

    /** True for a response that matches [id]. */
    fun isResponseTo(id: Int, message: ByteArray): Boolean {
        if (message.size < HEADER_LENGTH) return false
        val answeredId = (message[0].toInt() and 0xFF shl 8) or (message[1].toInt() and 0xFF)
        return answeredId == id && (message[2].toInt() and FLAG_RESPONSE) != 0
    }

    private fun ByteArrayOutputStream.short(value: Int) {
        write((value shr 8) and 0xFF)
        write(value and 0xFF)
    }
}

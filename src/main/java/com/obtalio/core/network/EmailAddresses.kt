package com.obtalio.core.network

/**
 * Structural email check done on the device before the server sees the address.
 */
object EmailAddresses {

    // One `@`, no whitespace, and a dot inside the domain.
    private val SHAPE = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    /** True when [value] has the shape of an email address. */
    fun isAcceptable(value: String): Boolean = SHAPE.matches(value)
}

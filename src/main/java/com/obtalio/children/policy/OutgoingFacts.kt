/*
 * Holds six boolean flags together as one immutable value with generated equality and copy.
 */
package com.obtalio.children.policy

data class OutgoingFacts(
    val enforcing: Boolean,
    val coldStart: Boolean,
    val armed: Boolean,
    val blocked: Boolean,
    val restricted: Boolean,
    val sparesInternetCalls: Boolean,
)

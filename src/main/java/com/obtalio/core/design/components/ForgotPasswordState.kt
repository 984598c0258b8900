package com.obtalio.core.design.components

/** The flow's progress and last refusal. */
data class ForgotPasswordState(
    val codeSent: Boolean = false,
    val busy: Boolean = false,
    val refusal: ForgotRefusal? = null,
)

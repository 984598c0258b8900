package com.obtalio.core.design.components

/** Reasons a forgot-password step can fail. */
enum class ForgotRefusal { INVALID_CODE, OFFLINE, FAILED }

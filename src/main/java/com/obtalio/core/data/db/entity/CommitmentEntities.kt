/*
 * Shared defaults that CustomModeEntity applies to new custom modes.
 */
package com.obtalio.core.data.db.entity

/**
 * Counted in minutes, as the default durationMin.
 */
const val DEFAULT_CUSTOM_MODE_MIN = 30

const val DEFAULT_MODE_ICON = "book"

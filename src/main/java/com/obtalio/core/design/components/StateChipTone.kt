package com.obtalio.core.design.components

/** The tone of a [StateChip]: each picks the chip's dot and rim colour. */
enum class StateChipTone { PROTECTED, TRIAL, EXPIRING, GRACE }

package com.obtalio.core.design.components

/**
 * Position of a row inside a grouped card built from separate rows; only the
 * first and last rows round their outer corners.
 *
 * - [ONLY]: a one-row stack — the whole card.
 * - [FIRST] / [MIDDLE] / [LAST]: a multi-row stack — only the first/last get
 *   their outer card corners rounded.
 */
enum class GroupedPosition { ONLY, FIRST, MIDDLE, LAST }

package com.obtalio.core.design.components

/** Where a row sits within a group of rows. */
enum class GroupedPosition { FIRST, MIDDLE, LAST, ONLY }

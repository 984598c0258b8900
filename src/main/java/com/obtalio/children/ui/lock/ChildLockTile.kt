/*
 * Holds one app tile's package name, display label and an optional icon bitmap, which may be null.
 */
package com.obtalio.children.ui.lock

import androidx.compose.ui.graphics.ImageBitmap

data class ChildLockTile(
    val packageName: String,
    val label: String,
    val icon: ImageBitmap?,
)

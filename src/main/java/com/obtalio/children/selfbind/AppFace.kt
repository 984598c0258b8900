package com.obtalio.children.selfbind

import androidx.compose.ui.graphics.ImageBitmap

/** An app's label and icon for display. */
internal data class AppFace(
    val label: String,
    val icon: ImageBitmap?,
)

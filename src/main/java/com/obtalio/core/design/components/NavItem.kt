/*
 * Bundles one navigation entry's label, selected state, click handler and composable icon.
 */
package com.obtalio.core.design.components

import androidx.compose.runtime.Composable

data class NavItem(
    val label: String,
    val selected: Boolean,
    val onClick: () -> Unit,
    val icon: @Composable () -> Unit
)

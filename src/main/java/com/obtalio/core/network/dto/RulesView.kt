/*
 * Wraps a list of RuleView items under a data key, defaulting to empty when the key is missing.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RulesView(val data: List<RuleView> = emptyList())

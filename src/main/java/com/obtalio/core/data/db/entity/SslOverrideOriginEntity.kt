/*
 * Pairs an origin string with a catalogSitesVersion that defaults to 0.
 */
package com.obtalio.core.data.db.entity

data class SslOverrideOriginEntity(
    val origin: String,
    val catalogSitesVersion: Int = 0
)

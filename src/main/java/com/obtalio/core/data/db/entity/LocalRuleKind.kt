/*
 * String tags naming local rule kinds: app block, site block, app limit.
 */
package com.obtalio.core.data.db.entity

/** Local rule kinds. */
object LocalRuleKind {
    const val BLOCK_APP = "block_app"
    const val BLOCK_SITE = "block_site"
    const val LIMIT_APP = "limit_app"
}

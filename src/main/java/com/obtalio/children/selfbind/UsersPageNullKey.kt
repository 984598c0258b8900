/*
 * Key function that returns null for every item it receives.
 */
package com.obtalio.children.selfbind

object UsersPageNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

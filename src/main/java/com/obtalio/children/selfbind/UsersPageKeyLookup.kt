/*
 * Maps a list index to a row key by passing items[i] to key.
 */
package com.obtalio.children.selfbind

class UsersPageKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}

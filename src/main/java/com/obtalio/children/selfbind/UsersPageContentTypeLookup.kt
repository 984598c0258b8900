/*
 * Maps a list index to a content type by passing items[i] to contentType.
 */
package com.obtalio.children.selfbind

class UsersPageContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}

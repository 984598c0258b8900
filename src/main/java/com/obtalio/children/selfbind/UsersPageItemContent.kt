/*
 * Composes one lazy-list row by casting items[i] to UserPrep.ExtraUser and handing it to UserRow.
 */
package com.obtalio.children.selfbind

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class UsersPageItemContent(
    private val items: List<Any?>,
) {
        @Composable
        operator fun invoke(scope: LazyItemScope, i: Int) {
            // An item of any other type makes this cast throw.
            val user=items[i] as UserPrep.ExtraUser
            UserRow(user = user)
        }
    }

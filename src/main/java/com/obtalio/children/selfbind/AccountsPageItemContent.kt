/*
 * Composes one lazy-list row by casting items[i] to AccountPrep.Account and handing it, with
 * onOpenAccounts, to AccountRow.
 */
package com.obtalio.children.selfbind

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AccountsPageItemContent(
    private val items: List<Any?>,
    private val onOpenAccounts: () -> Unit,
) {
        @Composable
        operator fun invoke(scope: LazyItemScope, i: Int) {
            // An item of any other type makes this cast throw.
            val account=items[i] as AccountPrep.Account
            AccountRow(account = account, onOpenAccounts = onOpenAccounts)
        }
    }

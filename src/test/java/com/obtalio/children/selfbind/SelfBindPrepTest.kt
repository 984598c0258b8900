/*
 * Checks the two text parsers behind self-bind preparation against canned shell dumps.
 * UserPrep.parse turns a user listing into the extra users to remove. AccountPrep.parse turns an
 * account dump into the accounts to remove, and tags each one with an owning package taken from a
 * lookup that the caller passes in. Both parsers work on text alone, so no device is needed.
 */
package com.obtalio.children.selfbind

import com.obtalio.children.selfbind.AccountPrep.Account
import com.obtalio.children.selfbind.UserPrep.ExtraUser
import org.junit.Assert.assertEquals
import org.junit.Test

/** What the self-bind reads from adbd's shell: the users and accounts that must go before binding. */
class SelfBindPrepTest {

    @Test
    fun extraUsersLeaveOutTheSystemUserAndRepeats() {
        // User 0 must be dropped. User 10 appears twice, once with a running suffix and once
        // without, so repeats must be caught by id rather than by the whole line. User 11 has an
        // empty name between the colons.
        val dump = """
            Users:
            	UserInfo{0:Owner:c13} running
            	UserInfo{10:Work profile:1030} running
            	UserInfo{11::410}
            	UserInfo{10:Work profile:1030}
        """.trimIndent()
        // The expected order is 10 then 11, and the empty name survives as an empty string instead
        // of being skipped.
        assertEquals(listOf(ExtraUser(10, "Work profile"), ExtraUser(11, "")), UserPrep.parse(dump))
        assertEquals(emptyList<ExtraUser>(), UserPrep.parse("Users:\n\tUserInfo{0:Owner:c13} running"))
        // A dump with only user 0, and an empty dump, both give an empty list rather than an
        // error.
        assertEquals(emptyList<ExtraUser>(), UserPrep.parse(""))
    }

    @Test
    fun accountsAreReadOnlyUnderAnAccountsHeaderOnceEach() {
        // Only the block under the Accounts header counts. The repeated account is dropped, and
        // the blank line inside the block does not end it. An entry without a name still counts.
        // The entry under Active Sessions lies outside the block and is ignored.
        val dump = """
            User UserInfo{0:Owner:c13}:
              Accounts: 3
                Account {name=omar@gmail.com, type=com.google}

                Account {type=com.whatsapp}
                Account {name=omar@gmail.com, type=com.google}
              Active Sessions: 0
                Account {name=stray@example.com, type=com.example}
        """.trimIndent()
        // The lookup maps an account type to its owning package, and a type missing from it yields
        // null. A named account reads as its name followed by its type in parentheses, while an
        // unnamed one reads as its type alone.
        val packages = mapOf("com.google" to "com.google.android.gms")
        assertEquals(
            listOf(
                Account("omar@gmail.com (com.google)", "com.google", "com.google.android.gms"),
                Account("com.whatsapp", "com.whatsapp", null),
            ),
            AccountPrep.parse(dump) { packages[it] },
        )
        // A header reading zero with nothing under it gives an empty list.
        assertEquals(emptyList<Account>(), AccountPrep.parse("Accounts: 0\n  Active Sessions: 0") { null })
    }
}

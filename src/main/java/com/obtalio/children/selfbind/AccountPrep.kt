package com.obtalio.children.selfbind

/**
 * Turns the raw `dumpsys account` report into a list of accounts,
 * each listed once.
 *
 * The package owning an account type is looked up through [pkgForType].
 */
object AccountPrep {
    data class Account(val label: String, val type: String, val pkg: String?)

    // `Accounts: N`. Starts a list of account lines.
    private val LIST_HEADER = Regex("^Accounts:\\s*\\d+")

    // `Account {name=…, type=…}`. `name` is optional.
    private val ENTRY = Regex("""^Account\s*\{(?:name=(.*),\s*)?type=([^}]*)\}$""")

    private val LINE_BREAKS = Regex("[\r\n]+")

    fun parse(dump: String, pkgForType: (String) -> String?): List<Account> {
        /**
         * Insertion order keeps accounts in the order the dump lists them.
         */
        val accounts = LinkedHashMap<String, Account>()
        /**
         * A missing name group reads as an empty string, so that entry's label is the type alone.
         */
        entries(dump).forEach { (name, type) ->
            val label = if (name.isNotBlank()) "$name ($type)" else type
            // An account with the same name and type is kept once, and the first one seen wins.
            // pkgForType still runs for each repeat.
            accounts.putIfAbsent("$name/$type", Account(label, type, pkgForType(type)))
        }
        return accounts.values.toList()
    }

    private fun entries(dump: String): List<Pair<String, String>> {
        val result = mutableListOf<Pair<String, String>>()
        // Account lines count only after a header; any other non-empty
        // line ends the list, blank lines do not.
        var expecting = false
        for (raw in LINE_BREAKS.split(dump)) {
            val line = raw.trim()
            when {
                LIST_HEADER in line -> expecting = true
                expecting && line.startsWith("Account {") -> {
                    // A line that fails ENTRY is dropped, but the list stays open.
                    ENTRY.find(line)?.let { m ->
                        result += m.groupValues[1].trim() to m.groupValues[2].trim()
                    }
                }
                line.isNotEmpty() -> expecting = false
            }
        }
        return result
    }
}

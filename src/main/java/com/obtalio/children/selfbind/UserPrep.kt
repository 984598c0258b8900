package com.obtalio.children.selfbind

/**
 * Turns the raw `pm list users` report into the users other than the system user, which have to
 * go before the app can become Device Owner.
 */
object UserPrep {
    data class ExtraUser(val id: Int, val name: String)

    /** The system user, the one the app runs in; never listed as extra. */
    private const val SYSTEM_USER_ID = 0

    // `UserInfo{10:Work:1030} running`. The name may be empty.
    private val ENTRY = Regex("""UserInfo\{(\d+):([^:}]*):[^}]*\}""")

    fun parse(dump: String): List<ExtraUser> =
        ENTRY.findAll(dump)
            .mapNotNull { m ->
                val id = m.groupValues[1].toIntOrNull() ?: return@mapNotNull null
                if (id == SYSTEM_USER_ID) null else ExtraUser(id, m.groupValues[2].trim())
            }
            .distinctBy { it.id }
            .toList()
}

package com.obtalio.core.engine.policy

object NeverBlockPackages {

    /**
     * الحزم التي لا تُحظر أبداً: غير القابلة للتعليق، والمحميّة غير الفارغة،
     * ولوحة المفاتيح الحالية، والتطبيق نفسه.
     */
    fun compute(
        unsuspendable: Set<String>,
        currentIme: String? = null,
        selfPackage: String? = null,
        protectedPackages: Set<String> = emptySet(),
    ): Set<String> {
        // The capacity covers every input plus the keyboard and the app itself, so the set does
        // not have to grow.
        val out = HashSet<String>(unsuspendable.size + protectedPackages.size + 2)
        // Unsuspendable names are added unfiltered; blank strings are dropped only from the
        // protected, keyboard and self names.
        out += unsuspendable
        out += protectedPackages.filter { it.isNotBlank() }
        // لوحة المفاتيح المُفعَّلة الآن.
        currentIme?.takeIf { it.isNotBlank() }?.let(out::add)
        // التطبيق نفسه.
        selfPackage?.takeIf { it.isNotBlank() }?.let(out::add)
        return out
    }
}

/*
 * Suspends on InstallUpdateCheck.find() and returns its nullable Newer result unchanged.
 */
package com.obtalio.children.selfbind

internal class NewerLookup {
    suspend operator fun invoke(): InstallUpdateCheck.Newer? { return InstallUpdateCheck.find() }
}

@file:JvmName("ChildAppsFeedKt")

package com.obtalio.children.ui.apps

import com.obtalio.core.data.db.entity.InstalledAppEntity
import com.obtalio.core.design.components.visibleAppLabel

/**
 * Order of the allowed-apps list: by visible label (case-insensitive, missing
 * labels last), then by package name.
 */
private val ALLOWED_APP_ORDER: Comparator<AllowedAppUi> =
    compareBy<AllowedAppUi, String?>(nullsLast(String.CASE_INSENSITIVE_ORDER)) { visibleAppLabel(it.packageName, it.label) }
        .thenBy { it.packageName }

/**
 * The installed apps the child may use right now: only in `active` mode, only
 * those on the allowlist, one entry per package, with used minutes, daily
 * limit and remaining minutes.
 */
fun allowedApps(
    mode: String,
    allowed: Set<String>,
    limits: Map<String, Int>,
    installed: List<InstalledAppEntity>,
    usageMeasured: Boolean = true,
    used: (String) -> Int,
): List<AllowedAppUi> {
    // Outside the active mode the allowlist is not what is enforced right now,
    // so nothing is allowed and the list is empty.
    if (mode != "active") return emptyList()
    // The filter runs before distinctBy, so for a duplicated package the first allowed entry in
    // installed order wins.
    return installed
        .asSequence()
        .filter { it.packageName in allowed }
        .distinctBy { it.packageName }
        .map { app ->
            val limit = limits[app.packageName]
            val measured = used(app.packageName)
            // Example: limit 30, no usage access, measured 0 gives usage 30 and remaining 0. With
            // access and measured 12, remaining is 18.
            val usage = when {
                usageMeasured -> measured

                // Without usage access, a capped app reads as at least at-cap,
                // not as untouched.
                limit != null -> maxOf(measured, limit)

                else -> measured
            }
            // remainingToday is null for uncapped apps. It is clamped at 0, so 45 used against a
            // cap of 30 shows 0, not -15.
            AllowedAppUi(
                packageName = app.packageName,
                label = app.label,
                iconPng = app.iconPng,
                limitMinutes = limit,
                usedToday = usage,
                remainingToday = limit?.minus(usage)?.coerceAtLeast(0),
            )
        }
        .sortedWith(ALLOWED_APP_ORDER)
        .toList()
}

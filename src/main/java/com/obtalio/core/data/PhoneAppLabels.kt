package com.obtalio.core.data

import android.app.LocaleManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.Log

/**
 * Reads what every app calls itself in the phone's own languages.
 *
 * A choice of languages is a priority list, not just the highest one, so the whole list is
 * handed to each app's resources.
 */
class PhoneAppLabels(context: Context) {

    /**
     * The application context is held so the caller's context is not kept alive by this object.
     * The caller's own is used when there is no application context.
     */
    private val appContext = context.applicationContext ?: context

    /**
     * The languages the phone is set to, in the order the user listed them.
     */
    fun phoneLocales(): LocaleList {
        return try {
            // LocaleManager exists only from API 33. Its systemLocales are the phone's languages,
            // not this app's own override.
            val manager = if (Build.VERSION.SDK_INT >= 33) {
                appContext.getSystemService(LocaleManager::class.java)
            } else {
                null
            }
            manager?.systemLocales ?: Resources.getSystem().configuration.locales
        } catch (e: RuntimeException) {
            Log.w(TAG, "Could not read the phone's languages", e)
            Resources.getSystem().configuration.locales
        }
    }

    /**
     * [phoneLocales] as language tags, or null when they cannot be read.
     */
    fun phoneLocaleTags(): String? = try {
        phoneLocales().toLanguageTags()
    } catch (e: RuntimeException) {
        Log.w(TAG, "Could not read the phone's languages", e)
        null
    }

    /**
     * One sweep over every app on the phone resolves a name one resource lookup at a time,
     * so the package manager those look up in, and the resource tables it opens, are kept
     * for the sweep rather than reopened.
     */
    inner class Reader(
        private val manager: PackageManager,
        val languages: LocaleList,
    ) {

        /**
         * The whole list is set, not only its head, so each lookup falls through the user's
         * languages in their order.
         */
        private val config = Configuration().apply { setLocales(languages) }

        /**
         * The resources each package's names live in, opened once per reader; null when none
         * could be opened.
         */
        private val opened = HashMap<String, Resources?>()

        /** The application's own label. */
        fun appLabel(app: ApplicationInfo): CharSequence? = labelOf(app, app)

        /** The launcher entry's label, or null when it carries no activity or application info. */
        fun launcherLabel(launcher: ResolveInfo): CharSequence? {
            val item = launcher.activityInfo ?: return null
            val app = item.applicationInfo ?: return null
            // The launcher entry's own label outranks its activity's. Its label resource is read
            // from the owning app's resources.
            launcher.nonLocalizedLabel?.let { return it }
            return (launcher.labelRes.takeIf { it != 0 }?.let { textOf(app, it) })
                ?: labelOf(item, app)
        }

        /**
         * Every name an app answers to: the ones its APK carries, read in the phone's languages,
         * and then the ones the platform itself reports for it.
         *
         * A lazy sequence, not a list, so later names are only looked up when asked for.
         */
        fun candidates(
            app: ApplicationInfo,
            launchers: List<ResolveInfo>,
        ): Sequence<CharSequence?> = sequence {
            // Names from the APK come first because they honour the chosen languages. The
            // platform's names follow as fallbacks.
            yield(appLabel(app))
            for (launcher in launchers) yield(launcherLabel(launcher))

            val packageName = app.packageName
            // The platform's own labels, which can name an app whose resources could not be read.
            yield(platform(packageName) { manager.getApplicationLabel(app) })
            for (launcher in launchers) {
                yield(platform(packageName) { launcher.loadLabel(manager) })
            }
        }

        /**
         * The item's fixed label if it has one, else its label resource read in the phone's
         * languages.
         */
        private fun labelOf(item: PackageItemInfo, app: ApplicationInfo): CharSequence? {
            item.nonLocalizedLabel?.let { return it }
            if (item.labelRes == 0) return null
            return textOf(app, item.labelRes)
        }

        private fun textOf(app: ApplicationInfo, resId: Int): CharSequence? {
            val resources = resourcesOf(app) ?: return null
            return try {
                resources.getText(resId)
            } catch (e: Resources.NotFoundException) {
                Log.d(TAG, "No label $resId in ${app.packageName}", e)
                null
            }
        }

        /**
         * Set on the first open, and never reset, so a reader logs only one open.
         */
        private var logged = false

        private fun resourcesOf(app: ApplicationInfo): Resources? {
            val packageName = app.packageName ?: return null
            // This tests the key rather than the value, so a cached null is not reopened. A
            // package that failed once stays null for this reader.
            if (packageName in opened) return opened[packageName]

            val resources = open(app)
            opened[packageName] = resources
            return resources
        }

        /**
         * Walks through the ways an app's resources open, until one reports the language the
         * phone lists first. Returns null when none does.
         *
         * Every attempt is recorded, and the first open of a reader is logged with them.
         */
        private fun open(app: ApplicationInfo): Resources? {
            // The override path needs API 33, where getResourcesForApplication accepts a
            // Configuration. It is tried before the package context.
            val attempts = buildList<Pair<String, () -> Resources>> {
                if (Build.VERSION.SDK_INT >= 33) {
                    add("override" to { manager.getResourcesForApplication(app, config) })
                }
                add("package context" to {
                    appContext
                        .createPackageContext(app.packageName, 0)
                        .createConfigurationContext(config)
                        .resources
                })
            }

            var found: Resources? = null
            val trail = ArrayList<String>(attempts.size)

            for ((how, attempt) in attempts) {
                val resources = try {
                    attempt()
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.d(TAG, "No resources for ${app.packageName} ($how)", e)
                    trail += "$how failed"
                    continue
                } catch (e: RuntimeException) {
                    Log.d(TAG, "No resources for ${app.packageName} ($how)", e)
                    trail += "$how failed"
                    continue
                }

                // Every opened table is recorded before the language test, so the log also shows
                // the ones that were rejected.
                trail += "$how speaks ${resources.configuration.locales.toLanguageTags()}"
                if (speaks(resources)) {
                    found = resources
                    break
                }
            }

            // Only the first open per reader is logged, whether it succeeded or not.
            if (!logged) {
                logged = true
                Log.i(
                    TAG,
                    "names in ${languages.toLanguageTags()}, ${app.packageName}: ${trail.joinToString("; ")}",
                )
            }
            // When resources opened but none spoke the first language, this is null. The package's
            // names then come only from the platform.
            return found
        }

        private fun speaks(resources: Resources): Boolean {
            // An empty list accepts any resources. Resources reporting no locale are rejected.
            val preferred = languages[0] ?: return true
            val reported = resources.configuration.locales[0] ?: return false
            // Only the language is compared: a preferred en-GB accepts resources reporting en-US.
            return reported.language == preferred.language
        }

        /** A name the platform keeps, which no locale can be chosen for. */
        private fun platform(packageName: String, load: () -> CharSequence?): CharSequence? =
            try {
                load()
            } catch (e: RuntimeException) {
                Log.d(TAG, "No platform label for $packageName", e)
                null
            }
    }

    /** A [Reader] in the phone's current languages. */
    fun reader(manager: PackageManager): Reader = Reader(manager, phoneLocales())

    /** A [Reader] in the given languages. */
    fun reader(manager: PackageManager, languages: LocaleList): Reader =
        Reader(manager, languages)

    private companion object {
        const val TAG = "PhoneAppLabels"
    }
}

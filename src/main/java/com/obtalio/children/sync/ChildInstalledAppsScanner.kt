/*
 * Builds a snapshot of the phone's apps for syncing. It first finds every package with a launcher
 * activity, then walks all installed applications, including uninstalled ones whose data was kept,
 * and keeps only packages that are launchable or named in the caller's hidden set. For each kept
 * package it picks a label and renders the icon as a 96 px PNG. When the walk finishes, it records
 * the languages the label reader used. Query and icon failures are logged and give empty results
 * or a null icon instead of throwing.
 */
package com.obtalio.children.sync

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import android.util.Log
import com.obtalio.core.data.PhoneAppLabels
import com.obtalio.core.data.ScannedAppLabel
import com.obtalio.core.data.db.entity.InstalledAppEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChildInstalledAppsScanner @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    
    /**
     * Lives as long as the scanner; each scan asks it for a fresh reader bound to the current
     * PackageManager.
     */
    private val phoneLabels = PhoneAppLabels(context)

    
    /**
     * Volatile, so other threads see the tags from the latest finished scan; it stays null until a
     * scan gets past the empty-launcher return.
     */
    @Volatile
    var scannedIn: String? = null
        private set

    fun scan(hiddenPackages: Set<String>, atMs: Long): List<InstalledAppEntity> {
        val pm = context.packageManager
        val reader = phoneLabels.reader(pm)
        val launchables = launcherActivities(pm)
        val launchablePkgs = launchables.keys
        // An empty launcher map, including one from a failed query, ends the scan here, so hidden
        // packages go unreported and scannedIn keeps its old value.
        if (launchablePkgs.isEmpty()) return emptyList()

        val installed = try {
            pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
        } catch (e: Exception) {
            Log.e(TAG, "Could not enumerate installed applications", e); emptyList()
        }

        // Every entry is launchable, hidden or both, so this sum is an upper bound on the list
        // size.
        val out = ArrayList<InstalledAppEntity>(launchablePkgs.size + hiddenPackages.size)
        installed.forEach { info ->
            val pkg = info.packageName ?: return@forEach
            val isLaunchable = pkg in launchablePkgs
            val isHidden = pkg in hiddenPackages
            // For example, a hidden package with no launcher activity still gets an entry, with
            // drawer false, hidden true and no activities for its label.
            if (!isLaunchable && !isHidden) return@forEach
            val entries = launchables[pkg].orEmpty()
            out += InstalledAppEntity(
                packageName = pkg,
                label = labelOf(reader, info, pkg, entries),
                iconPng = encodeIcon(pm, info),
                drawer = isLaunchable,
                hidden = isHidden,
                reportedAt = atMs,
            )
        }
        scannedIn = reader.languages.toLanguageTags()
        return out
    }

    /** Launchable activities grouped by package; empty if the query fails. */
    private fun launcherActivities(pm: PackageManager): Map<String, List<ResolveInfo>> = try {
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        pm.queryIntentActivities(query, 0)
            .filter { it.activityInfo?.packageName != null }
            .groupBy { it.activityInfo.packageName }
    } catch (e: Exception) {
        Log.e(TAG, "Could not query launchable activities", e); emptyMap()
    }

    private fun labelOf(
        reader: PhoneAppLabels.Reader,
        info: ApplicationInfo,
        pkg: String,
        launcherActivities: List<ResolveInfo>,
    ): String {
        // Both the application's own class names and every launcher activity name go to the picker
        // next to the reader's candidates.
        return ScannedAppLabel.pick(
            packageName = pkg,
            classNames = listOfNotNull(info.className, info.name) +
                launcherActivities.mapNotNull { it.activityInfo?.name },
            candidates = reader.candidates(info, launcherActivities),
        )
    }

    /** Locale tags the phone is currently set to. */
    fun phoneLanguages(): String? = phoneLabels.phoneLocaleTags()

    /** Encode the app icon as a PNG byte array, or null if unavailable. */
    private fun encodeIcon(pm: PackageManager, info: ApplicationInfo): ByteArray? = try {
        val bitmap = toBitmap(pm.getApplicationIcon(info))
        ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, out)
            out.toByteArray()
        }
    } catch (e: Exception) {
        Log.d(TAG, "No icon for ${info.packageName}", e); null
    }

    private fun toBitmap(drawable: Drawable): Bitmap {
        // Bitmap icons are scaled straight to 96x96 with filtering; any other drawable is drawn
        // onto a blank ARGB canvas of that size.
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return Bitmap.createScaledBitmap(drawable.bitmap, ICON_SIZE_PX, ICON_SIZE_PX, true)
        }
        val bitmap = Bitmap.createBitmap(ICON_SIZE_PX, ICON_SIZE_PX, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** Wire form of an icon. */
    fun encodeForWire(png: ByteArray?): String? =
        png?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    private companion object {
        const val TAG = "ChildAppsScan"
        const val ICON_SIZE_PX = 96
        /**
         * PNG is lossless, so this quality value does not change the output.
         */
        const val PNG_QUALITY = 100
    }
}

package com.obtalio.children.ui.lock

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.obtalio.children.R
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.components.LauncherTile
import com.obtalio.core.engine.mode.LifelineResolver
import com.obtalio.core.engine.mode.LifelineTile

/**
 * Resolve the icon and display label for each lifeline tile, remembered per
 * [tiles] so [PackageManager] isn't queried on every recomposition. Tiles whose
 * package can't be read on this device are dropped. The display label is mapped
 * from the tile's [LifelineTile.role].
 */
@Composable
fun rememberLifelineTiles(tiles: List<LifelineTile>): List<ChildLockTile> {
    val context = LocalContext.current
    val labels = mapOf(
        "dialer" to stringResource(R.string.launcher_phone),
        "sms" to stringResource(R.string.launcher_messages),
        "contacts" to stringResource(R.string.launcher_contacts),
    )
    val whatsApp = stringResource(R.string.launcher_whatsapp)
    val whatsAppBusiness = stringResource(R.string.launcher_whatsapp_business)
    // Remembered on tiles alone, so labels and context are captured from the first composition for
    // a given list. The strings are read above because stringResource cannot be called inside
    // remember's block.
    return remember(tiles) {
        tiles
            .asSequence()
            // Support tiles are not shown in the grid.
            .filterNot { it.role == "support" }
            .mapNotNull { tile ->
                val label = labels[tile.role] ?: whatsappLabel(tile, whatsApp, whatsAppBusiness)
                loadTile(context, tile.packageName, label)
            }
            .toList()
    }
}

// Tiles without a mapped role are labeled WhatsApp, or WhatsApp Business when the
// package is the last entry of LifelineResolver.LIFELINE_ALWAYS.
private fun whatsappLabel(tile: LifelineTile, whatsApp: String, whatsAppBusiness: String): String =
    if (tile.packageName == LifelineResolver.LIFELINE_ALWAYS.last()) whatsAppBusiness else whatsApp

// Load one package's icon; null if the package can't be read. The icon is
// best-effort — on failure it's logged at debug and the tile is kept without one.
private fun loadTile(context: Context, packageName: String, label: String): ChildLockTile? {
    val pm = context.packageManager
    // A package that isn't installed is expected and returns null without logging. Other read
    // failures are logged as warnings and also drop the tile.
    val info = try {
        pm.getApplicationInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        return null
    } catch (e: Exception) {
        Log.w(TAG, "Could not read $packageName", e)
        return null
    }
    // An icon failure does not drop the tile. It is kept with a null icon and still shows its
    // label.
    val icon = try {
        pm.getApplicationIcon(info).toBitmap(ICON_PX, ICON_PX).asImageBitmap()
    } catch (e: Exception) {
        Log.d(TAG, "No icon for $packageName", e)
        null
    }
    return ChildLockTile(packageName, label, icon)
}

/**
 * Grid of lifeline tiles; renders nothing when [tiles] is empty.
 */
@Composable
fun LifelineGrid(
    tiles: List<ChildLockTile>,
    onLaunch: (ChildLockTile) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (tiles.isEmpty()) return
    // The grid keys items by packageName, so each package may appear only once in tiles. A
    // repeated key makes the lazy grid throw.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = TILE_SIZE),
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        content = {
            items(tiles, key = { it.packageName }) { tile ->
                LauncherTile(
                    label = tile.label,
                    onClick = remember(onLaunch, tile) { { onLaunch(tile) } },
                ) {
                    TileIcon(tile)
                }
            }
        },
    )
}

@Composable
private fun TileIcon(tile: ChildLockTile) {
    // Without an icon the tile shows only its label.
    val icon = tile.icon ?: return
    Image(
        bitmap = icon,
        contentDescription = null,
        modifier = Modifier.size(ICON_SIZE),
    )
}

/**
 * Columns are at least this wide. A 400dp-wide grid fits four before Spacing.sm gaps are counted.
 */
private val TILE_SIZE = 96.dp
private val ICON_SIZE = 40.dp
/**
 * Icons are rasterized at a fixed 128×128 px whatever the screen density, then drawn at ICON_SIZE.
 */
private const val ICON_PX = 128
private const val TAG = "ChildLockTiles"

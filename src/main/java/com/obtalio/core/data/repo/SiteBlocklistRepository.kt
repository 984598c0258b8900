/*
 * Mirrors three catalog lists in the database: blocked domains, URL blocklist entries and
 * SSL-error-override origins, each through its own DAO. Callers read them as flows and write them
 * only by whole-snapshot replacement. Each replace method clears its table and inserts the new
 * rows inside one transaction, so both steps commit together.
 */
package com.obtalio.core.data.repo

import androidx.room.withTransaction
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.entity.BlockedSiteEntity
import com.obtalio.core.data.db.entity.SslOverrideOriginEntity
import com.obtalio.core.data.db.entity.UrlBlocklistEntity
import kotlinx.coroutines.flow.Flow

/** Catalog-mirror cache: blocked domains + the URL blocklist + SSL origins. */
class SiteBlocklistRepository(private val db: ObtalioDatabase) {

    private val sites = db.blockedSiteDao()
    private val urls = db.urlBlocklistDao()
    private val sslOrigins = db.sslOverrideOriginDao()

    fun observeBlockedSites(): Flow<List<BlockedSiteEntity>> = sites.observeAll()
    fun observeUrlBlocklist(): Flow<List<UrlBlocklistEntity>> = urls.observeAll()
    fun observeSslOverrideOrigins(): Flow<List<SslOverrideOriginEntity>> = sslOrigins.observeAll()

    /** Atomically replace the cached blocklist with a fresh catalog snapshot. */
    suspend fun replaceBlockedSites(domains: List<String>, catalogSitesVersion: Int) {
        db.withTransaction {
            // Clearing before upserting drops domains missing from the new snapshot; an upsert
            // alone would leave them cached.
            sites.clear()
            // An empty snapshot therefore leaves the table empty.
            if (domains.isNotEmpty()) {
                sites.upsertAll(domains.map {
                    // Every row from one call gets the same catalogSitesVersion.
                    BlockedSiteEntity(
                        domain = it,
                        catalogSitesVersion = catalogSitesVersion
                    )
                })
            }
        }
    }

    /** Atomically replace the cached URL blocklist; entries use the entity's default match mode. */
    suspend fun replaceUrlBlocklist(entries: List<String>) {
        db.withTransaction {
            urls.clear()
            if (entries.isNotEmpty()) {
                urls.upsertAll(entries.map {
                    // Only the domain is set; other fields take the entity's defaults.
                    UrlBlocklistEntity(domain = it)
                })
            }
        }
    }

    /** Atomically replace the cached SSL-error-override origins. */
    suspend fun replaceSslOverrideOrigins(origins: List<String>, catalogSitesVersion: Int) {
        db.withTransaction {
            // Same clear-then-insert order as the blocklist, so stale origins are removed.
            sslOrigins.clear()
            if (origins.isNotEmpty()) {
                sslOrigins.upsertAll(origins.map {
                    SslOverrideOriginEntity(
                        origin = it,
                        catalogSitesVersion = catalogSitesVersion
                    )
                })
            }
        }
    }
}

/*
 * Room-generated implementation of BlockedSiteDao on the SQLite driver statement API. An upsert
 * tries the INSERT first and, if the row already exists, runs an UPDATE keyed on domain, which
 * makes domain the row identity. Reads prepare a statement, find columns by name, map each row to
 * a BlockedSiteEntity and close the statement in a finally block. Writes go through
 * performSuspending as non-read-only work inside a transaction. The Flow query lists blocked_sites
 * as its observed table, so any write to that table makes it run again.
 */
package com.obtalio.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obtalio.core.data.db.entity.BlockedSiteEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "ktlint")
public class BlockedSiteDao_Impl(
  __db: RoomDatabase,
) : BlockedSiteDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfBlockedSiteEntity: EntityUpsertAdapter<BlockedSiteEntity>
  init {
    this.__db = __db
    // For each entity the insert adapter runs first. Room's upsert adapter catches only a
    // uniqueness conflict and then runs the update adapter; any other error propagates.
    this.__upsertAdapterOfBlockedSiteEntity = EntityUpsertAdapter<BlockedSiteEntity>(object : EntityInsertAdapter<BlockedSiteEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `blocked_sites` (`domain`,`catalog_sites_version`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BlockedSiteEntity) {
        statement.bindText(1, entity.domain)
        // The Int version is widened to a Long to bind it and narrowed back with toInt() when
        // read, so values outside the Int range never reach this column through this code.
        statement.bindLong(2, entity.catalogSitesVersion.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<BlockedSiteEntity>() {
      protected override fun createQuery(): String = "UPDATE `blocked_sites` SET `domain` = ?,`catalog_sites_version` = ? WHERE `domain` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BlockedSiteEntity) {
        statement.bindText(1, entity.domain)
        statement.bindLong(2, entity.catalogSitesVersion.toLong())
        // The domain is bound both as the new value and as the WHERE key, so the update leaves the
        // domain as it is and only rewrites the version.
        statement.bindText(3, entity.domain)
      }
    })
  }

  /**
   * Running in a transaction means a failure part way through the list rolls back the earlier rows
   * in it.
   */
  public override suspend fun upsertAll(sites: List<BlockedSiteEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBlockedSiteEntity.upsert(_connection, sites)
  }

  public override fun observeAll(): Flow<List<BlockedSiteEntity>> {
    val _sql: String = "SELECT * FROM blocked_sites"
    return createFlow(__db, false, arrayOf("blocked_sites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A missing column throws here, before any row is read, instead of producing partly filled
        // entities.
        val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_stmt, "domain")
        val _columnIndexOfCatalogSitesVersion: Int = getColumnIndexOrThrow(_stmt, "catalog_sites_version")
        val _result: MutableList<BlockedSiteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BlockedSiteEntity
          val _tmpDomain: String
          _tmpDomain = _stmt.getText(_columnIndexOfDomain)
          val _tmpCatalogSitesVersion: Int
          _tmpCatalogSitesVersion = _stmt.getLong(_columnIndexOfCatalogSitesVersion).toInt()
          _item = BlockedSiteEntity(_tmpDomain,_tmpCatalogSitesVersion)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even if mapping a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM blocked_sites"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The entity needs no type converters, so this list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

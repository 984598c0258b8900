/*
 * Implements SslOverrideOriginDao over a RoomDatabase, storing each origin with the catalog sites
 * version it was recorded under. upsertAll writes a whole list in one transaction through an
 * adapter that tries an INSERT first and falls back to an UPDATE keyed by origin. observeAll is a
 * Flow that re-reads every row whenever ssl_override_origins changes. clear empties the table, and
 * observeAll then reports an empty list.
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
import com.obtalio.core.data.db.entity.SslOverrideOriginEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("KotlinRedundantDiagnosticSuppress", "LocalVariableName")
public class SslOverrideOriginDao_Impl(
  __db: RoomDatabase,
) : SslOverrideOriginDao {
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  private val __upsertAdapterOfSslOverrideOriginEntity: EntityUpsertAdapter<SslOverrideOriginEntity>

  init {
    // The insert half has no conflict clause, so a row that breaks a unique constraint raises an
    // error. EntityUpsertAdapter catches that error and runs the update half for the same entity
    // instead.
    this.__upsertAdapterOfSslOverrideOriginEntity = EntityUpsertAdapter<SslOverrideOriginEntity>(object : EntityInsertAdapter<SslOverrideOriginEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `ssl_override_origins` (`origin`,`catalog_sites_version`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SslOverrideOriginEntity) {
        statement.bindText(1, entity.origin)
        statement.bindLong(2, entity.catalogSitesVersion.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<SslOverrideOriginEntity>() {
      // origin is bound both as the new value and as the WHERE key, so in effect only
      // catalog_sites_version is rewritten.
      protected override fun createQuery(): String = "UPDATE `ssl_override_origins` SET `origin` = ?,`catalog_sites_version` = ? WHERE `origin` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SslOverrideOriginEntity) {
        statement.bindText(1, entity.origin)
        statement.bindLong(2, entity.catalogSitesVersion.toLong())
        statement.bindText(3, entity.origin)
      }
    })
  }

  /**
   * The whole list is written in one transaction, so a failure partway through rolls back the rows
   * already written.
   */
  public override suspend fun upsertAll(origins: List<SslOverrideOriginEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSslOverrideOriginEntity.upsert(_connection, origins)
  }

  /**
   * An empty table yields an empty list rather than null.
   */
  public override fun observeAll(): Flow<List<SslOverrideOriginEntity>> {
    val _sql: String = "SELECT * FROM ssl_override_origins"
    return createFlow(__db, false, arrayOf("ssl_override_origins")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfOrigin: Int = getColumnIndexOrThrow(_stmt, "origin")
        val _columnIndexOfCatalogSitesVersion: Int = getColumnIndexOrThrow(_stmt, "catalog_sites_version")
        val _result: MutableList<SslOverrideOriginEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SslOverrideOriginEntity
          val _tmpOrigin: String
          _tmpOrigin = _stmt.getText(_columnIndexOfOrigin)
          val _tmpCatalogSitesVersion: Int
          _tmpCatalogSitesVersion = _stmt.getLong(_columnIndexOfCatalogSitesVersion).toInt()
          _item = SslOverrideOriginEntity(_tmpOrigin,_tmpCatalogSitesVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ssl_override_origins"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are needed since both columns are plain text and integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Keeps the latest JSON text for each cache key in the child_cache table of a RoomDatabase. Writes
 * go through one insert adapter, and a repeat write for the same key replaces the row. Reads run
 * the same single-row SELECT by key: observe wraps it in a Flow that reruns when child_cache
 * changes, and current runs it once. Every prepared statement is closed in a finally block, even
 * when reading a column throws.
 */
package com.obtalio.children.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ChildCacheDao_Impl(
  __db: RoomDatabase,
) : ChildCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfChildCacheEntity: EntityInsertAdapter<ChildCacheEntity>
  init {
    this.__db = __db
    // Binds key, json and fetchedAt to placeholders 1 to 3 in column order; because of OR REPLACE,
    // a second upsert for key "me" overwrites the old json and fetched_at instead of failing on
    // the primary key.
    this.__insertAdapterOfChildCacheEntity = object : EntityInsertAdapter<ChildCacheEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `child_cache` (`cache_key`,`json`,`fetched_at`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChildCacheEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.json)
        statement.bindLong(3, entity.fetchedAt)
      }
    }
  }

  /**
   * The flags run the insert as a write inside a transaction.
   */
  public override suspend fun upsert(row: ChildCacheEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfChildCacheEntity.insert(_connection, row)
  }

  public override fun observe(key: String): Flow<ChildCacheEntity?> {
    val _sql: String = "SELECT * FROM child_cache WHERE cache_key = ? LIMIT 1"
    // Invalidation is keyed on the whole table, so an upsert for any other key, or clear, also
    // reruns this query and may emit an unchanged row.
    return createFlow(__db, false, arrayOf("child_cache")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // Columns are found by name, so the order of SELECT * does not matter; a missing column
        // throws instead of returning null.
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetched_at")
        val _result: ChildCacheEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpJson: String
          _tmpJson = _stmt.getText(_columnIndexOfJson)
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          _result = ChildCacheEntity(
              key = _tmpKey,
              json = _tmpJson,
              fetchedAt = _tmpFetchedAt
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun current(key: String): ChildCacheEntity? {
    val _sql: String = "SELECT * FROM child_cache WHERE cache_key = ? LIMIT 1"
    // Read-only and outside a transaction, so this returns one snapshot and does not track later
    // writes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
        val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetched_at")
        val _result: ChildCacheEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpJson: String
          _tmpJson = _stmt.getText(_columnIndexOfJson)
          val _tmpFetchedAt: Long
          _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
          _result = ChildCacheEntity(
              key = _tmpKey,
              json = _tmpJson,
              fetchedAt = _tmpFetchedAt
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(): Unit {
    val _sql: String = "DELETE FROM child_cache"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the delete, which removes every key, so each open observe flow then emits
        // null.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps straight to text or a long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

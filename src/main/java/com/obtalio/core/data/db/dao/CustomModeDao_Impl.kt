/*
 * Reads and writes CustomModeEntity rows in the custom_modes table of a RoomDatabase through
 * hand-written SQL. Writes go through one upsert adapter, which is built once in init and tries an
 * insert before falling back to an update keyed on client_id. Each read prepares a SELECT, maps
 * every row by column name into a CustomModeEntity and closes the statement in a finally block.
 * observeAll wraps that read in a Flow that re-runs whenever custom_modes changes, while the other
 * methods run once inside performSuspending. deleteMissing builds its SQL per call because its
 * placeholder count follows the size of keep.
 */
package com.obtalio.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obtalio.core.data.db.entity.CustomModeEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Shares only the database and the upsert adapter across calls; every query method prepares, binds
 * and closes its own statement per call.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class CustomModeDao_Impl(
  __db: RoomDatabase,
) : CustomModeDao {
  /**
   * Passed to every performSuspending and createFlow call; it supplies the connection that
   * statements are prepared on.
   */
  private val __db: RoomDatabase

  /**
   * Pairs an insert adapter with an update adapter; upsert tries the insert first and runs the
   * update only when the insert hits a unique-key conflict.
   */
  private val __upsertAdapterOfCustomModeEntity: EntityUpsertAdapter<CustomModeEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfCustomModeEntity = EntityUpsertAdapter<CustomModeEntity>(object : EntityInsertAdapter<CustomModeEntity>() {
      // The column order here fixes the bind indexes 1 to 10 in bind below, so adding or
      // reordering a column means changing both.
      protected override fun createQuery(): String = "INSERT INTO `custom_modes` (`client_id`,`server_id`,`name`,`icon`,`duration_min`,`apps`,`created_at`,`sync_state`,`window_start_min`,`window_end_min`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomModeEntity) {
        // Bind indexes are 1-based and follow the column list in the INSERT; non-null fields bind
        // directly.
        statement.bindText(1, entity.clientId)
        val _tmpServerId: String? = entity.serverId
        // A null serverId is stored as SQL NULL, and the readers below turn NULL back into null.
        if (_tmpServerId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpServerId)
        }
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.icon)
        // SQLite integers are 64-bit, so Int fields are widened with toLong before binding.
        statement.bindLong(5, entity.durationMin.toLong())
        statement.bindText(6, entity.apps)
        statement.bindLong(7, entity.createdAt)
        statement.bindText(8, entity.syncState)
        // Both window bounds are nullable and are stored as NULL, not as a sentinel number, when
        // absent.
        val _tmpWindowStartMin: Int? = entity.windowStartMin
        if (_tmpWindowStartMin == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpWindowStartMin.toLong())
        }
        val _tmpWindowEndMin: Int? = entity.windowEndMin
        if (_tmpWindowEndMin == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpWindowEndMin.toLong())
        }
      }
    }
    , object : EntityDeleteOrUpdateAdapter<CustomModeEntity>() {
      // SET rewrites every column, client_id included, and the eleventh placeholder selects the
      // row by its current client_id.
      protected override fun createQuery(): String = "UPDATE `custom_modes` SET `client_id` = ?,`server_id` = ?,`name` = ?,`icon` = ?,`duration_min` = ?,`apps` = ?,`created_at` = ?,`sync_state` = ?,`window_start_min` = ?,`window_end_min` = ? WHERE `client_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CustomModeEntity) {
        statement.bindText(1, entity.clientId)
        val _tmpServerId: String? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpServerId)
        }
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.icon)
        statement.bindLong(5, entity.durationMin.toLong())
        statement.bindText(6, entity.apps)
        statement.bindLong(7, entity.createdAt)
        statement.bindText(8, entity.syncState)
        val _tmpWindowStartMin: Int? = entity.windowStartMin
        if (_tmpWindowStartMin == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpWindowStartMin.toLong())
        }
        val _tmpWindowEndMin: Int? = entity.windowEndMin
        if (_tmpWindowEndMin == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpWindowEndMin.toLong())
        }
        // Index 11 receives the same clientId as index 1, so an update never moves a row to a
        // different key.
        statement.bindText(11, entity.clientId)
      }
    }
    )
  }

  /**
   * Runs with the read-only flag false and the transaction flag true, so the insert attempt and
   * any update fallback share one transaction.
   */
  public override suspend fun upsert(mode: CustomModeEntity) {
    return performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfCustomModeEntity.upsert(_connection, mode)
    }
  }

  /**
   * Unlike all, this method keeps emitting: the query re-runs after every write to custom_modes,
   * including writes made by this class.
   */
  public override fun observeAll(): Flow<List<CustomModeEntity>> {
    val _sql: String = "SELECT * FROM custom_modes ORDER BY created_at ASC"
    // The table array lists what the Flow watches; a query that also read another table would need
    // that table added here to stay current.
    return createFlow(__db, false, arrayOf("custom_modes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name, so SELECT * keeps working if the table's column order
        // differs; a missing column throws instead of reading the wrong slot.
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "client_id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfDurationMin: Int = getColumnIndexOrThrow(_stmt, "duration_min")
        val _columnIndexOfApps: Int = getColumnIndexOrThrow(_stmt, "apps")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _columnIndexOfWindowStartMin: Int = getColumnIndexOrThrow(_stmt, "window_start_min")
        val _columnIndexOfWindowEndMin: Int = getColumnIndexOrThrow(_stmt, "window_end_min")
        val _result: MutableList<CustomModeEntity> = mutableListOf()
        // step returns false once the rows run out, so an empty table yields an empty list rather
        // than null.
        while (_stmt.step()) {
          val _item: CustomModeEntity
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          val _tmpDurationMin: Int
          // The value comes back as a 64-bit integer and is narrowed with toInt, so only values
          // that fit an Int round-trip unchanged.
          _tmpDurationMin = _stmt.getLong(_columnIndexOfDurationMin).toInt()
          val _tmpApps: String
          _tmpApps = _stmt.getText(_columnIndexOfApps)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpWindowStartMin: Int?
          if (_stmt.isNull(_columnIndexOfWindowStartMin)) {
            _tmpWindowStartMin = null
          } else {
            _tmpWindowStartMin = _stmt.getLong(_columnIndexOfWindowStartMin).toInt()
          }
          val _tmpWindowEndMin: Int?
          if (_stmt.isNull(_columnIndexOfWindowEndMin)) {
            _tmpWindowEndMin = null
          } else {
            _tmpWindowEndMin = _stmt.getLong(_columnIndexOfWindowEndMin).toInt()
          }
          // Arguments are positional and must follow the parameter order of the CustomModeEntity
          // constructor.
          _item = CustomModeEntity(_tmpClientId,_tmpServerId,_tmpName,_tmpIcon,_tmpDurationMin,_tmpApps,_tmpCreatedAt,_tmpSyncState,_tmpWindowStartMin,_tmpWindowEndMin)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws
        // partway through.
        _stmt.close()
      }
    }
  }

  /**
   * Gives a one-shot snapshot in the same created_at order as observeAll; it runs with the
   * read-only flag true and no transaction.
   */
  public override suspend fun all(): List<CustomModeEntity> {
    val _sql: String = "SELECT * FROM custom_modes ORDER BY created_at ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "client_id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfDurationMin: Int = getColumnIndexOrThrow(_stmt, "duration_min")
        val _columnIndexOfApps: Int = getColumnIndexOrThrow(_stmt, "apps")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _columnIndexOfWindowStartMin: Int = getColumnIndexOrThrow(_stmt, "window_start_min")
        val _columnIndexOfWindowEndMin: Int = getColumnIndexOrThrow(_stmt, "window_end_min")
        val _result: MutableList<CustomModeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomModeEntity
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          val _tmpDurationMin: Int
          _tmpDurationMin = _stmt.getLong(_columnIndexOfDurationMin).toInt()
          val _tmpApps: String
          _tmpApps = _stmt.getText(_columnIndexOfApps)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpWindowStartMin: Int?
          if (_stmt.isNull(_columnIndexOfWindowStartMin)) {
            _tmpWindowStartMin = null
          } else {
            _tmpWindowStartMin = _stmt.getLong(_columnIndexOfWindowStartMin).toInt()
          }
          val _tmpWindowEndMin: Int?
          if (_stmt.isNull(_columnIndexOfWindowEndMin)) {
            _tmpWindowEndMin = null
          } else {
            _tmpWindowEndMin = _stmt.getLong(_columnIndexOfWindowEndMin).toInt()
          }
          _item = CustomModeEntity(_tmpClientId,_tmpServerId,_tmpName,_tmpIcon,_tmpDurationMin,_tmpApps,_tmpCreatedAt,_tmpSyncState,_tmpWindowStartMin,_tmpWindowEndMin)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads only the first row that step returns, so a clientId with no row yields null.
   */
  public override suspend fun byClientId(clientId: String): CustomModeEntity? {
    val _sql: String = "SELECT * FROM custom_modes WHERE client_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder sits at index 1; the counter follows the same pattern as the
        // multi-argument binding in deleteMissing.
        _stmt.bindText(_argIndex, clientId)
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "client_id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfDurationMin: Int = getColumnIndexOrThrow(_stmt, "duration_min")
        val _columnIndexOfApps: Int = getColumnIndexOrThrow(_stmt, "apps")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _columnIndexOfWindowStartMin: Int = getColumnIndexOrThrow(_stmt, "window_start_min")
        val _columnIndexOfWindowEndMin: Int = getColumnIndexOrThrow(_stmt, "window_end_min")
        val _result: CustomModeEntity?
        if (_stmt.step()) {
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          val _tmpDurationMin: Int
          _tmpDurationMin = _stmt.getLong(_columnIndexOfDurationMin).toInt()
          val _tmpApps: String
          _tmpApps = _stmt.getText(_columnIndexOfApps)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpWindowStartMin: Int?
          if (_stmt.isNull(_columnIndexOfWindowStartMin)) {
            _tmpWindowStartMin = null
          } else {
            _tmpWindowStartMin = _stmt.getLong(_columnIndexOfWindowStartMin).toInt()
          }
          val _tmpWindowEndMin: Int?
          if (_stmt.isNull(_columnIndexOfWindowEndMin)) {
            _tmpWindowEndMin = null
          } else {
            _tmpWindowEndMin = _stmt.getLong(_columnIndexOfWindowEndMin).toInt()
          }
          _result = CustomModeEntity(_tmpClientId,_tmpServerId,_tmpName,_tmpIcon,_tmpDurationMin,_tmpApps,_tmpCreatedAt,_tmpSyncState,_tmpWindowStartMin,_tmpWindowEndMin)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting a clientId that has no row changes nothing and throws no error.
   */
  public override suspend fun deleteByClientId(clientId: String) {
    val _sql: String = "DELETE FROM custom_modes WHERE client_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, clientId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row whose client_id is absent from keep, except rows whose sync_state equals
   * pendingCreate, so those rows survive even when keep omits them.
   */
  public override suspend fun deleteMissing(keep: List<String>, pendingCreate: String) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM custom_modes WHERE client_id NOT IN (")
    val _inputSize: Int = keep.size
    // For example, keep = ["a", "b"] produces "client_id NOT IN (?,?) AND sync_state <> ?", with
    // "a" at index 1, "b" at index 2 and pendingCreate at index 3. An empty keep gives an empty
    // list, which SQLite accepts; every row is then deleted except those pending creation.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND sync_state <> ")
    _stringBuilder.append("?")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in keep) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Placing pendingCreate at index size plus one puts it on the last placeholder, right
        // after the keep values.
        _argIndex = 1 + _inputSize
        _stmt.bindText(_argIndex, pendingCreate)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in one statement, and observers of observeAll then get an empty list.
   */
  public override suspend fun clear() {
    val _sql: String = "DELETE FROM custom_modes"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The list is empty because every column maps to plain text or integer values, so this DAO needs
   * no type converters.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Stores and reads rows of the `hardening` table as HardeningEntity values through a RoomDatabase.
 * Each of the eleven boolean flags is kept as a 0/1 INTEGER column, and the nullable
 * adb_lock_at_server is kept as a nullable INTEGER. All writes go through one upsert adapter built
 * in init, which pairs a plain INSERT with an UPDATE keyed on id. Reads come either as a one-shot
 * suspend lookup or as a Flow that re-runs the same SELECT whenever the hardening table changes.
 * The row-to-entity mapping is written out twice, in observe and in current. Any column change
 * must therefore be made in both, in both adapters' SQL and bind order, and in the entity
 * constructor order.
 */
package com.obtalio.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement

import com.obtalio.core.data.db.entity.HardeningEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class HardeningDao_Impl(
  __db: RoomDatabase,
) : HardeningDao {
  /**
   * The database that every query and the upsert adapter run against; it is set once in init and
   * never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Combines the insert adapter with the update adapter. It tries the INSERT first, and when that
   * fails on a unique-constraint conflict on id, it runs the UPDATE for the same entity instead.
   */
  private val __upsertAdapterOfHardeningEntity: EntityUpsertAdapter<HardeningEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfHardeningEntity = EntityUpsertAdapter<HardeningEntity>(object : EntityInsertAdapter<HardeningEntity>() {
      // A plain INSERT without OR REPLACE, so a second row with the same id raises a conflict that
      // the upsert adapter turns into the UPDATE below. It has 13 placeholders, and bind must fill
      // them in exactly this column order.
      protected override fun createQuery(): String = "INSERT INTO `hardening` (`id`,`lock_factory_reset`,`lock_safe_boot`,`lock_adb`,`lock_unknown_sources`,`lock_date_time`,`lock_add_user`,`hide_blocked_apps`,`lock_managed_profile`,`lock_clone_apps`,`lock_private_space`,`auto_time`,`adb_lock_at_server`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Index 1 is id, indexes 2 to 12 are the booleans in the INSERT's column order, and index 13
      // is adb_lock_at_server.
      protected override fun bind(statement: SQLiteStatement, entity: HardeningEntity) {
        statement.bindLong(1, entity.id.toLong())
        // SQLite has no boolean type, so each flag is bound as an integer; for example,
        // lockFactoryReset = true binds 1 at index 2 and false binds 0.
        val _tmp: Int = if (entity.lockFactoryReset) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmp_1: Int = if (entity.lockSafeBoot) 1 else 0
        statement.bindLong(3, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.lockAdb) 1 else 0
        statement.bindLong(4, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.lockUnknownSources) 1 else 0
        statement.bindLong(5, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.lockDateTime) 1 else 0
        statement.bindLong(6, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.lockAddUser) 1 else 0
        statement.bindLong(7, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.hideBlockedApps) 1 else 0
        statement.bindLong(8, _tmp_6.toLong())
        val _tmp_7: Int = if (entity.lockManagedProfile) 1 else 0
        statement.bindLong(9, _tmp_7.toLong())
        val _tmp_8: Int = if (entity.lockCloneApps) 1 else 0
        statement.bindLong(10, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.lockPrivateSpace) 1 else 0
        statement.bindLong(11, _tmp_9.toLong())
        val _tmp_10: Int = if (entity.autoTime) 1 else 0
        statement.bindLong(12, _tmp_10.toLong())
        // A null value binds SQL NULL rather than 0, so a read can tell an unset value apart from
        // a stored zero.
        val _tmpAdbLockAtServer: Long? = entity.adbLockAtServer
        if (_tmpAdbLockAtServer == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpAdbLockAtServer)
        }
      }
    }
    ,
        object : EntityDeleteOrUpdateAdapter<HardeningEntity>() {
      // Overwrites all 13 columns, id included, and uses a 14th placeholder for the WHERE match,
      // so one call replaces the whole row in place.
      protected override fun createQuery(): String = "UPDATE `hardening` SET `id` = ?,`lock_factory_reset` = ?,`lock_safe_boot` = ?,`lock_adb` = ?,`lock_unknown_sources` = ?,`lock_date_time` = ?,`lock_add_user` = ?,`hide_blocked_apps` = ?,`lock_managed_profile` = ?,`lock_clone_apps` = ?,`lock_private_space` = ?,`auto_time` = ?,`adb_lock_at_server` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: HardeningEntity) {
        statement.bindLong(1, entity.id.toLong())
        val _tmp: Int = if (entity.lockFactoryReset) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmp_1: Int = if (entity.lockSafeBoot) 1 else 0
        statement.bindLong(3, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.lockAdb) 1 else 0
        statement.bindLong(4, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.lockUnknownSources) 1 else 0
        statement.bindLong(5, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.lockDateTime) 1 else 0
        statement.bindLong(6, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.lockAddUser) 1 else 0
        statement.bindLong(7, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.hideBlockedApps) 1 else 0
        statement.bindLong(8, _tmp_6.toLong())
        val _tmp_7: Int = if (entity.lockManagedProfile) 1 else 0
        statement.bindLong(9, _tmp_7.toLong())
        val _tmp_8: Int = if (entity.lockCloneApps) 1 else 0
        statement.bindLong(10, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.lockPrivateSpace) 1 else 0
        statement.bindLong(11, _tmp_9.toLong())
        val _tmp_10: Int = if (entity.autoTime) 1 else 0
        statement.bindLong(12, _tmp_10.toLong())
        val _tmpAdbLockAtServer: Long? = entity.adbLockAtServer
        if (_tmpAdbLockAtServer == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpAdbLockAtServer)
        }
        // The WHERE id gets the same value as index 1, so the matched row keeps its id; an entity
        // whose id has no row updates nothing.
        statement.bindLong(14, entity.id.toLong())
      }
    }
    )
  }

  /**
   * Runs as a writable transaction (read-only false, in-transaction true), so the failed insert
   * and the fallback update commit together, and observers of hardening are told about the change.
   */
  public override suspend fun upsert(hardening: HardeningEntity): Unit = performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfHardeningEntity.upsert(_connection, hardening)
  }

  /**
   * Each emission runs the block below on a fresh connection. A new value is emitted after any
   * write to hardening, including writes to other ids or clear(), and null is emitted while no row
   * has this id.
   */
  public override fun observe(id: Int): Flow<HardeningEntity?> {
    val _sql: String = "SELECT * FROM hardening WHERE id = ?"
    return createFlow(__db, false, arrayOf("hardening")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally closes the prepared statement even if a column lookup or read throws.
      try {
        var _argIndex: Int = 1
        // Binds the requested id to the single placeholder; the Int is widened to Long because
        // SQLite integers are 64-bit.
        _stmt.bindLong(_argIndex, id.toLong())
        // Columns are found by name against SELECT *, so the physical column order does not
        // matter, but a renamed or missing column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLockFactoryReset: Int = getColumnIndexOrThrow(_stmt,
            "lock_factory_reset")
        val _columnIndexOfLockSafeBoot: Int = getColumnIndexOrThrow(_stmt, "lock_safe_boot")
        val _columnIndexOfLockAdb: Int = getColumnIndexOrThrow(_stmt, "lock_adb")
        val _columnIndexOfLockUnknownSources: Int = getColumnIndexOrThrow(_stmt,
            "lock_unknown_sources")
        val _columnIndexOfLockDateTime: Int = getColumnIndexOrThrow(_stmt, "lock_date_time")
        val _columnIndexOfLockAddUser: Int = getColumnIndexOrThrow(_stmt, "lock_add_user")
        val _columnIndexOfHideBlockedApps: Int = getColumnIndexOrThrow(_stmt, "hide_blocked_apps")
        val _columnIndexOfLockManagedProfile: Int = getColumnIndexOrThrow(_stmt,
            "lock_managed_profile")
        val _columnIndexOfLockCloneApps: Int = getColumnIndexOrThrow(_stmt, "lock_clone_apps")
        val _columnIndexOfLockPrivateSpace: Int = getColumnIndexOrThrow(_stmt,
            "lock_private_space")
        val _columnIndexOfAutoTime: Int = getColumnIndexOrThrow(_stmt, "auto_time")
        val _columnIndexOfAdbLockAtServer: Int = getColumnIndexOrThrow(_stmt, "adb_lock_at_server")
        val _result: HardeningEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The stored 64-bit value is narrowed to Int to match the entity's id type.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpLockFactoryReset: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLockFactoryReset).toInt()
          // Any nonzero stored value reads as true (for example, 2 becomes true), so only 0 means
          // false.
          _tmpLockFactoryReset = _tmp != 0
          val _tmpLockSafeBoot: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLockSafeBoot).toInt()
          _tmpLockSafeBoot = _tmp_1 != 0
          val _tmpLockAdb: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfLockAdb).toInt()
          _tmpLockAdb = _tmp_2 != 0
          val _tmpLockUnknownSources: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfLockUnknownSources).toInt()
          _tmpLockUnknownSources = _tmp_3 != 0
          val _tmpLockDateTime: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfLockDateTime).toInt()
          _tmpLockDateTime = _tmp_4 != 0
          val _tmpLockAddUser: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfLockAddUser).toInt()
          _tmpLockAddUser = _tmp_5 != 0
          val _tmpHideBlockedApps: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfHideBlockedApps).toInt()
          _tmpHideBlockedApps = _tmp_6 != 0
          val _tmpLockManagedProfile: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfLockManagedProfile).toInt()
          _tmpLockManagedProfile = _tmp_7 != 0
          val _tmpLockCloneApps: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfLockCloneApps).toInt()
          _tmpLockCloneApps = _tmp_8 != 0
          val _tmpLockPrivateSpace: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfLockPrivateSpace).toInt()
          _tmpLockPrivateSpace = _tmp_9 != 0
          val _tmpAutoTime: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfAutoTime).toInt()
          _tmpAutoTime = _tmp_10 != 0
          // Checking isNull before getLong keeps SQL NULL as null; reading it directly would give
          // 0.
          val _tmpAdbLockAtServer: Long?
          if (_stmt.isNull(_columnIndexOfAdbLockAtServer)) {
            _tmpAdbLockAtServer = null
          } else {
            _tmpAdbLockAtServer = _stmt.getLong(_columnIndexOfAdbLockAtServer)
          }
          // Arguments are positional and must stay in the entity constructor's parameter order,
          // because several neighbouring parameters share the Boolean type and a swap would still
          // compile.
          _result = HardeningEntity(_tmpId,_tmpLockFactoryReset,_tmpLockSafeBoot,_tmpLockAdb,_tmpLockUnknownSources,_tmpLockDateTime,_tmpLockAddUser,_tmpHideBlockedApps,_tmpLockManagedProfile,_tmpLockCloneApps,_tmpLockPrivateSpace,_tmpAutoTime,_tmpAdbLockAtServer)
        } else {
          // No matching row gives null rather than throwing; only the first row returned is ever
          // read.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives a single snapshot with the same mapping as observe, run read-only and outside a
   * transaction (read-only true, in-transaction false); it returns null when the id has no row.
   */
  public override suspend fun current(id: Int): HardeningEntity? {
    val _sql: String = "SELECT * FROM hardening WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLockFactoryReset: Int = getColumnIndexOrThrow(_stmt,
            "lock_factory_reset")
        val _columnIndexOfLockSafeBoot: Int = getColumnIndexOrThrow(_stmt, "lock_safe_boot")
        val _columnIndexOfLockAdb: Int = getColumnIndexOrThrow(_stmt, "lock_adb")
        val _columnIndexOfLockUnknownSources: Int = getColumnIndexOrThrow(_stmt,
            "lock_unknown_sources")
        val _columnIndexOfLockDateTime: Int = getColumnIndexOrThrow(_stmt, "lock_date_time")
        val _columnIndexOfLockAddUser: Int = getColumnIndexOrThrow(_stmt, "lock_add_user")
        val _columnIndexOfHideBlockedApps: Int = getColumnIndexOrThrow(_stmt, "hide_blocked_apps")
        val _columnIndexOfLockManagedProfile: Int = getColumnIndexOrThrow(_stmt,
            "lock_managed_profile")
        val _columnIndexOfLockCloneApps: Int = getColumnIndexOrThrow(_stmt, "lock_clone_apps")
        val _columnIndexOfLockPrivateSpace: Int = getColumnIndexOrThrow(_stmt,
            "lock_private_space")
        val _columnIndexOfAutoTime: Int = getColumnIndexOrThrow(_stmt, "auto_time")
        val _columnIndexOfAdbLockAtServer: Int = getColumnIndexOrThrow(_stmt, "adb_lock_at_server")
        val _result: HardeningEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpLockFactoryReset: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLockFactoryReset).toInt()
          _tmpLockFactoryReset = _tmp != 0
          val _tmpLockSafeBoot: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLockSafeBoot).toInt()
          _tmpLockSafeBoot = _tmp_1 != 0
          val _tmpLockAdb: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfLockAdb).toInt()
          _tmpLockAdb = _tmp_2 != 0
          val _tmpLockUnknownSources: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfLockUnknownSources).toInt()
          _tmpLockUnknownSources = _tmp_3 != 0
          val _tmpLockDateTime: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfLockDateTime).toInt()
          _tmpLockDateTime = _tmp_4 != 0
          val _tmpLockAddUser: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfLockAddUser).toInt()
          _tmpLockAddUser = _tmp_5 != 0
          val _tmpHideBlockedApps: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfHideBlockedApps).toInt()
          _tmpHideBlockedApps = _tmp_6 != 0
          val _tmpLockManagedProfile: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfLockManagedProfile).toInt()
          _tmpLockManagedProfile = _tmp_7 != 0
          val _tmpLockCloneApps: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfLockCloneApps).toInt()
          _tmpLockCloneApps = _tmp_8 != 0
          val _tmpLockPrivateSpace: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfLockPrivateSpace).toInt()
          _tmpLockPrivateSpace = _tmp_9 != 0
          val _tmpAutoTime: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfAutoTime).toInt()
          _tmpAutoTime = _tmp_10 != 0
          val _tmpAdbLockAtServer: Long?
          if (_stmt.isNull(_columnIndexOfAdbLockAtServer)) {
            _tmpAdbLockAtServer = null
          } else {
            _tmpAdbLockAtServer = _stmt.getLong(_columnIndexOfAdbLockAtServer)
          }
          _result = HardeningEntity(_tmpId,_tmpLockFactoryReset,_tmpLockSafeBoot,_tmpLockAdb,_tmpLockUnknownSources,_tmpLockDateTime,_tmpLockAddUser,_tmpHideBlockedApps,_tmpLockManagedProfile,_tmpLockCloneApps,_tmpLockPrivateSpace,_tmpAutoTime,_tmpAdbLockAtServer)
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
   * Deletes every row whatever its id, inside a writable transaction, so any active observe Flow
   * re-runs its query and emits null.
   */
  public override suspend fun clear() {
    val _sql: String = "DELETE FROM hardening"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE; its result is ignored because a DELETE returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps straight to Long or Boolean, so no type
     * converters have to be supplied.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

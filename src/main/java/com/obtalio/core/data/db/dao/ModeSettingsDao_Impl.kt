/*
 * Reads and writes rows of the mode_settings table through Room's SQLite statement API. The
 * constructor builds one upsert adapter that pairs an INSERT with an UPDATE, and both share the
 * same ten-column binding. upsert runs that adapter inside a write transaction. observe and
 * current run the same SELECT by id and map the first row to a ModeSettingsEntity, or return null
 * when no row matches; observe wraps the query in a Flow that reruns when mode_settings changes,
 * while current reads once. clear deletes every row.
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

import com.obtalio.core.data.db.entity.ModeSettingsEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Implements ModeSettingsDao by mapping each entity field to a column position, so any change to
 * ModeSettingsEntity's fields or the table's columns must be repeated in every bind block and read
 * block here.
 */
@Suppress("ktlint")
public class ModeSettingsDao_Impl(
  __db: RoomDatabase,
) : ModeSettingsDao {
  /**
   * The database every query runs against; performSuspending and createFlow get their connections
   * from it.
   */
  private val __db: RoomDatabase

  private val __upsertAdapterOfModeSettingsEntity: EntityUpsertAdapter<ModeSettingsEntity>
  init {
    this.__db = __db
    // Room's upsert adapter tries the INSERT first. If that fails on a unique-key conflict, it
    // runs the UPDATE with the same entity, so an existing row with that id is overwritten rather
    // than duplicated.
    this.__upsertAdapterOfModeSettingsEntity = EntityUpsertAdapter<ModeSettingsEntity>(object : EntityInsertAdapter<ModeSettingsEntity>() {
      // A plain INSERT with no conflict clause, so a duplicate id makes it throw, and that hands
      // control to the update path.
      protected override fun createQuery(): String =
          "INSERT INTO `mode_settings` (`id`,`tz`,`study_duration_min`,`study_apps`,`sleep_enabled`,`sleep_start_min`,`sleep_end_min`,`sleep_apps`,`strict_duration_min`,`sleep_tz_captured`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column order in the INSERT text; if either side is
      // reordered, values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ModeSettingsEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.tz)
        statement.bindLong(3, entity.studyDurationMin.toLong())
        statement.bindText(4, entity.studyApps)
        // SQLite has no boolean type, so sleepEnabled is stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.sleepEnabled) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        // sleepStartMin, sleepEndMin and sleepTzCaptured may be null and are then bound as SQL
        // NULL; every other column always gets a value.
        val _tmpSleepStartMin: Int? = entity.sleepStartMin
        if (_tmpSleepStartMin == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpSleepStartMin.toLong())
        }
        val _tmpSleepEndMin: Int? = entity.sleepEndMin
        if (_tmpSleepEndMin == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpSleepEndMin.toLong())
        }
        statement.bindText(8, entity.sleepApps)
        statement.bindLong(9, entity.strictDurationMin.toLong())
        val _tmpSleepTzCaptured: String? = entity.sleepTzCaptured
        if (_tmpSleepTzCaptured == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpSleepTzCaptured)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<ModeSettingsEntity>() {
      // Rewrites all ten columns of the row whose id matches, including id itself, which is set to
      // the value it already holds.
      protected override fun createQuery(): String =
          "UPDATE `mode_settings` SET `id` = ?,`tz` = ?,`study_duration_min` = ?,`study_apps` = ?,`sleep_enabled` = ?,`sleep_start_min` = ?,`sleep_end_min` = ?,`sleep_apps` = ?,`strict_duration_min` = ?,`sleep_tz_captured` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ModeSettingsEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.tz)
        statement.bindLong(3, entity.studyDurationMin.toLong())
        statement.bindText(4, entity.studyApps)
        val _tmp: Int = if (entity.sleepEnabled) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmpSleepStartMin: Int? = entity.sleepStartMin
        if (_tmpSleepStartMin == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpSleepStartMin.toLong())
        }
        val _tmpSleepEndMin: Int? = entity.sleepEndMin
        if (_tmpSleepEndMin == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpSleepEndMin.toLong())
        }
        statement.bindText(8, entity.sleepApps)
        statement.bindLong(9, entity.strictDurationMin.toLong())
        val _tmpSleepTzCaptured: String? = entity.sleepTzCaptured
        if (_tmpSleepTzCaptured == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpSleepTzCaptured)
        }
        // Placeholder 11 feeds the WHERE clause; for example, an entity with id 1 binds 1 at both
        // position 1 and position 11.
        statement.bindLong(11, entity.id.toLong())
      }
    })
  }

  /**
   * The arguments mean read-only false and in-transaction true, so the insert attempt and any
   * fallback update commit together.
   */
  public override suspend fun upsert(settings: ModeSettingsEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfModeSettingsEntity.upsert(_connection, settings)
  }

  /**
   * Emits the settings row for id, or null when no row has that id, and emits again after writes
   * to mode_settings.
   */
  public override fun observe(id: Int): Flow<ModeSettingsEntity?> {
    val _sql: String = "SELECT * FROM mode_settings WHERE id = ?"
    // The table-name array is what Room watches for invalidation, so a write to mode_settings,
    // even for another id, reruns this block to produce the next value.
    return createFlow(__db, false, arrayOf("mode_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        // Column positions are looked up by name in the SELECT * result; a missing column throws
        // instead of reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTz: Int = getColumnIndexOrThrow(_stmt, "tz")
        val _columnIndexOfStudyDurationMin: Int = getColumnIndexOrThrow(_stmt, "study_duration_min")
        val _columnIndexOfStudyApps: Int = getColumnIndexOrThrow(_stmt, "study_apps")
        val _columnIndexOfSleepEnabled: Int = getColumnIndexOrThrow(_stmt, "sleep_enabled")
        val _columnIndexOfSleepStartMin: Int = getColumnIndexOrThrow(_stmt, "sleep_start_min")
        val _columnIndexOfSleepEndMin: Int = getColumnIndexOrThrow(_stmt, "sleep_end_min")
        val _columnIndexOfSleepApps: Int = getColumnIndexOrThrow(_stmt, "sleep_apps")
        val _columnIndexOfStrictDurationMin: Int = getColumnIndexOrThrow(_stmt, "strict_duration_min")
        val _columnIndexOfSleepTzCaptured: Int = getColumnIndexOrThrow(_stmt, "sleep_tz_captured")
        // Only the first result row is read; any later rows are ignored.
        val _result: ModeSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTz: String
          _tmpTz = _stmt.getText(_columnIndexOfTz)
          val _tmpStudyDurationMin: Int
          _tmpStudyDurationMin = _stmt.getLong(_columnIndexOfStudyDurationMin).toInt()
          val _tmpStudyApps: String
          _tmpStudyApps = _stmt.getText(_columnIndexOfStudyApps)
          val _tmpSleepEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSleepEnabled).toInt()
          // Any nonzero stored value reads as true; for example, 1 or 2 gives true and 0 gives
          // false.
          _tmpSleepEnabled = _tmp != 0
          // Nullable columns are checked with isNull first, because getLong on a NULL returns 0
          // rather than null.
          val _tmpSleepStartMin: Int?
          if (_stmt.isNull(_columnIndexOfSleepStartMin)) {
            _tmpSleepStartMin = null
          } else {
            _tmpSleepStartMin = _stmt.getLong(_columnIndexOfSleepStartMin).toInt()
          }
          val _tmpSleepEndMin: Int?
          if (_stmt.isNull(_columnIndexOfSleepEndMin)) {
            _tmpSleepEndMin = null
          } else {
            _tmpSleepEndMin = _stmt.getLong(_columnIndexOfSleepEndMin).toInt()
          }
          val _tmpSleepApps: String
          _tmpSleepApps = _stmt.getText(_columnIndexOfSleepApps)
          val _tmpStrictDurationMin: Int
          _tmpStrictDurationMin = _stmt.getLong(_columnIndexOfStrictDurationMin).toInt()
          val _tmpSleepTzCaptured: String?
          if (_stmt.isNull(_columnIndexOfSleepTzCaptured)) {
            _tmpSleepTzCaptured = null
          } else {
            _tmpSleepTzCaptured = _stmt.getText(_columnIndexOfSleepTzCaptured)
          }
          // Arguments are positional, so their order must match ModeSettingsEntity's parameter
          // list.
          _result = ModeSettingsEntity(_tmpId,_tmpTz,_tmpStudyDurationMin,_tmpStudyApps,_tmpSleepEnabled,_tmpSleepStartMin,_tmpSleepEndMin,_tmpSleepApps,_tmpStrictDurationMin,_tmpSleepTzCaptured)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read with the same query as observe; it returns the current row for id, or null,
   * without subscribing to changes.
   */
  public override suspend fun current(id: Int): ModeSettingsEntity? {
    val _sql: String = "SELECT * FROM mode_settings WHERE id = ?"
    // Runs read-only and outside a transaction, since a single SELECT needs no grouping.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTz: Int = getColumnIndexOrThrow(_stmt, "tz")
        val _columnIndexOfStudyDurationMin: Int = getColumnIndexOrThrow(_stmt, "study_duration_min")
        val _columnIndexOfStudyApps: Int = getColumnIndexOrThrow(_stmt, "study_apps")
        val _columnIndexOfSleepEnabled: Int = getColumnIndexOrThrow(_stmt, "sleep_enabled")
        val _columnIndexOfSleepStartMin: Int = getColumnIndexOrThrow(_stmt, "sleep_start_min")
        val _columnIndexOfSleepEndMin: Int = getColumnIndexOrThrow(_stmt, "sleep_end_min")
        val _columnIndexOfSleepApps: Int = getColumnIndexOrThrow(_stmt, "sleep_apps")
        val _columnIndexOfStrictDurationMin: Int = getColumnIndexOrThrow(_stmt, "strict_duration_min")
        val _columnIndexOfSleepTzCaptured: Int = getColumnIndexOrThrow(_stmt, "sleep_tz_captured")
        val _result: ModeSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTz: String
          _tmpTz = _stmt.getText(_columnIndexOfTz)
          val _tmpStudyDurationMin: Int
          _tmpStudyDurationMin = _stmt.getLong(_columnIndexOfStudyDurationMin).toInt()
          val _tmpStudyApps: String
          _tmpStudyApps = _stmt.getText(_columnIndexOfStudyApps)
          val _tmpSleepEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSleepEnabled).toInt()
          _tmpSleepEnabled = _tmp != 0
          val _tmpSleepStartMin: Int?
          if (_stmt.isNull(_columnIndexOfSleepStartMin)) {
            _tmpSleepStartMin = null
          } else {
            _tmpSleepStartMin = _stmt.getLong(_columnIndexOfSleepStartMin).toInt()
          }
          val _tmpSleepEndMin: Int?
          if (_stmt.isNull(_columnIndexOfSleepEndMin)) {
            _tmpSleepEndMin = null
          } else {
            _tmpSleepEndMin = _stmt.getLong(_columnIndexOfSleepEndMin).toInt()
          }
          val _tmpSleepApps: String
          _tmpSleepApps = _stmt.getText(_columnIndexOfSleepApps)
          val _tmpStrictDurationMin: Int
          _tmpStrictDurationMin = _stmt.getLong(_columnIndexOfStrictDurationMin).toInt()
          val _tmpSleepTzCaptured: String?
          if (_stmt.isNull(_columnIndexOfSleepTzCaptured)) {
            _tmpSleepTzCaptured = null
          } else {
            _tmpSleepTzCaptured = _stmt.getText(_columnIndexOfSleepTzCaptured)
          }
          _result = ModeSettingsEntity(_tmpId,_tmpTz,_tmpStudyDurationMin,_tmpStudyApps,_tmpSleepEnabled,_tmpSleepStartMin,_tmpSleepEndMin,_tmpSleepApps,_tmpStrictDurationMin,_tmpSleepTzCaptured)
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
   * Removes all rows regardless of id, inside a write transaction; a running observe Flow then
   * emits null.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM mode_settings"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converters are needed, because every field is bound as a long or text value.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Implements UsageDayDao on Room, mapping UsageDayEntity to usage_days rows keyed by day and
 * package_name. upsertAll, markReported, deleteBefore and clear each run through performSuspending
 * as a write inside a transaction. forDay and unreportedDays run read-only with no transaction.
 * observeDay wraps the same SELECT as forDay in a Flow that re-runs whenever usage_days is
 * invalidated. unreportedDays picks days with rows lacking reported_at, markReported fills that
 * column in for a whole day, and deleteBefore drops rows by day; the upsert adapter built in init
 * is shared by every upsertAll call.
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

import com.obtalio.core.data.db.entity.UsageDayEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL_OF_OPEN_MODIFIER")
public class UsageDayDao_Impl(
  __db: RoomDatabase,
) : UsageDayDao {
  /**
   * Database used by every method for connections, transactions and table invalidation.
   */
  private val __db: RoomDatabase

  private val __upsertAdapterOfUsageDayEntity: EntityUpsertAdapter<UsageDayEntity>

  init {
    this.__db = __db
    // Upsert tries the INSERT and on a (day, package_name) conflict runs the UPDATE, so upserting
    // 30 used minutes over an existing row with 10 stores 30 rather than 40, and a null reportedAt
    // in the new entity clears an earlier reported mark.
    this.__upsertAdapterOfUsageDayEntity = EntityUpsertAdapter<UsageDayEntity>(object : EntityInsertAdapter<UsageDayEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `usage_days` (`day`,`package_name`,`used_minutes`,`opens`,`blocked_attempts`,`reported_at`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UsageDayEntity) {
        statement.bindText(1, entity.day)
        statement.bindText(2, entity.packageName)
        // The Int counts are stored through bindLong and the read paths narrow them back with
        // toInt.
        statement.bindLong(3, entity.usedMinutes.toLong())
        statement.bindLong(4, entity.opens.toLong())
        statement.bindLong(5, entity.blockedAttempts.toLong())
        val _tmpReportedAt: Long? = entity.reportedAt
        if (_tmpReportedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpReportedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<UsageDayEntity>() {
      protected override fun createQuery(): String = "UPDATE `usage_days` SET `day` = ?,`package_name` = ?,`used_minutes` = ?,`opens` = ?,`blocked_attempts` = ?,`reported_at` = ? WHERE `day` = ? AND `package_name` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UsageDayEntity) {
        statement.bindText(1, entity.day)
        statement.bindText(2, entity.packageName)
        statement.bindLong(3, entity.usedMinutes.toLong())
        statement.bindLong(4, entity.opens.toLong())
        statement.bindLong(5, entity.blockedAttempts.toLong())
        val _tmpReportedAt: Long? = entity.reportedAt
        if (_tmpReportedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpReportedAt)
        }
        // Placeholders 7 and 8 form the WHERE key, so the update targets exactly the row with the
        // entity's own day and package name.
        statement.bindText(7, entity.day)
        statement.bindText(8, entity.packageName)
      }
    })
  }

  /**
   * The whole list is upserted in one write transaction, so an exception partway rolls back every
   * row of the call.
   */
  public override suspend fun upsertAll(rows: List<UsageDayEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfUsageDayEntity.upsert(_connection, rows)
  }

  public override fun observeDay(day: String): Flow<List<UsageDayEntity>> {
    val _sql: String = "SELECT * FROM usage_days WHERE day = ?"
    // The Flow re-runs on any invalidation of usage_days, including changes to other days, and
    // emits the full list for the given day each time.
    return createFlow(__db, false, arrayOf("usage_days")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, day)
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfUsedMinutes: Int = getColumnIndexOrThrow(_stmt, "used_minutes")
        val _columnIndexOfOpens: Int = getColumnIndexOrThrow(_stmt, "opens")
        val _columnIndexOfBlockedAttempts: Int = getColumnIndexOrThrow(_stmt, "blocked_attempts")
        val _columnIndexOfReportedAt: Int = getColumnIndexOrThrow(_stmt, "reported_at")
        // A day with no rows yields an empty list.
        val _result: MutableList<UsageDayEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UsageDayEntity
          val _tmpDay: String
          _tmpDay = _stmt.getText(_columnIndexOfDay)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpUsedMinutes: Int
          // toInt keeps only the low 32 bits, so stored counts are expected to fit in Int.
          _tmpUsedMinutes = _stmt.getLong(_columnIndexOfUsedMinutes).toInt()
          val _tmpOpens: Int
          _tmpOpens = _stmt.getLong(_columnIndexOfOpens).toInt()
          val _tmpBlockedAttempts: Int
          _tmpBlockedAttempts = _stmt.getLong(_columnIndexOfBlockedAttempts).toInt()
          // reported_at is the only nullable column; NULL is what unreportedDays treats as not yet
          // reported.
          val _tmpReportedAt: Long?
          if (_stmt.isNull(_columnIndexOfReportedAt)) {
            _tmpReportedAt = null
          } else {
            _tmpReportedAt = _stmt.getLong(_columnIndexOfReportedAt)
          }
          _item = UsageDayEntity(_tmpDay,_tmpPackageName,_tmpUsedMinutes,_tmpOpens,_tmpBlockedAttempts,_tmpReportedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun forDay(day: String): List<UsageDayEntity> {
    val _sql: String = "SELECT * FROM usage_days WHERE day = ?"
     // Read-only with no transaction, returning a one-shot copy of the rows that observeDay would
     // emit.
     return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, day)
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfUsedMinutes: Int = getColumnIndexOrThrow(_stmt, "used_minutes")
        val _columnIndexOfOpens: Int = getColumnIndexOrThrow(_stmt, "opens")
        val _columnIndexOfBlockedAttempts: Int = getColumnIndexOrThrow(_stmt, "blocked_attempts")
        val _columnIndexOfReportedAt: Int = getColumnIndexOrThrow(_stmt, "reported_at")
        val _result: MutableList<UsageDayEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UsageDayEntity
          val _tmpDay: String
          _tmpDay = _stmt.getText(_columnIndexOfDay)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpUsedMinutes: Int
          _tmpUsedMinutes = _stmt.getLong(_columnIndexOfUsedMinutes).toInt()
          val _tmpOpens: Int
          _tmpOpens = _stmt.getLong(_columnIndexOfOpens).toInt()
          val _tmpBlockedAttempts: Int
          _tmpBlockedAttempts = _stmt.getLong(_columnIndexOfBlockedAttempts).toInt()
          val _tmpReportedAt: Long?
          if (_stmt.isNull(_columnIndexOfReportedAt)) {
            _tmpReportedAt = null
          } else {
            _tmpReportedAt = _stmt.getLong(_columnIndexOfReportedAt)
          }
          _item = UsageDayEntity(_tmpDay,_tmpPackageName,_tmpUsedMinutes,_tmpOpens,_tmpBlockedAttempts,_tmpReportedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun unreportedDays(): List<String> {
    val _sql: String = "SELECT DISTINCT day FROM usage_days WHERE reported_at IS NULL ORDER BY day ASC"
     return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is the only selected column; DISTINCT collapses a day with several unreported
          // packages into one entry, and ORDER BY sorts the day strings as text.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets reported_at on every row of the day in one statement; a row upserted later with a null
   * reportedAt becomes unreported again and makes the day reappear in unreportedDays.
   */
  public override suspend fun markReported(
    day: String,
    at: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE usage_days SET reported_at = ? WHERE day = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Placeholder 1 is the timestamp and 2 the day, following the SET-then-WHERE order of the
      // SQL.
      _stmt.bindLong(_argIndex, at)
      _argIndex = 2
      _stmt.bindText(_argIndex, day)
      _stmt.step()
    }
  }

  /**
   * The comparison is strict, so rows whose day equals oldestDayToKeep are kept.
   */
  public override suspend fun deleteBefore(oldestDayToKeep: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM usage_days WHERE day < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, oldestDayToKeep)
      _stmt.step()
    }
  }

  /**
   * Removes every usage row in one write transaction, after which observeDay collectors receive
   * empty lists.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM usage_days"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No type converters are needed since every mapped field is a String, Int or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

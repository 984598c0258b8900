/*
 * Maps rows of the SQLite table rules to RuleEntity objects and back through Room's
 * connection-based API. Writes go through one upsert adapter, which pairs a plain INSERT with an
 * UPDATE keyed on id, and through DELETE and UPDATE statements written out in place. Each write
 * runs through performSuspending on a writable connection inside a transaction. Reads prepare a
 * SELECT, look up every column index by name, step through the rows and build one RuleEntity per
 * row, always closing the statement in a finally block or use. observeActive wraps the same read
 * in a Flow that reruns whenever the rules table is written, so every write method here feeds that
 * Flow's next emission.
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
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.obtalio.core.data.db.entity.RuleEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements RuleDao over one RoomDatabase. All SQL here names the table rules and its seventeen
 * columns, and every reader and binder below must agree on that column set.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class RuleDao_Impl(
  __db: RoomDatabase,
) : RuleDao {
  /**
   * Database handle that every method passes to performSuspending or createFlow. Connections are
   * obtained per call from it and are never stored in a field.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by upsert and upsertAll. It keeps no per-call state, because
   * each call hands it the connection as an argument.
   */
  private val __upsertAdapterOfRuleEntity: EntityUpsertAdapter<RuleEntity>
  /**
   * Runs once at construction and assigns both fields: the database handle and the insert/update
   * adapter pair.
   */
  init {
    this.__db = __db
    // The upsert adapter first runs the insert statement below. When that insert fails on a
    // unique-constraint conflict, it runs the update statement for the same entity instead, so a
    // row with an existing id is overwritten rather than duplicated or rejected.
    this.__upsertAdapterOfRuleEntity = EntityUpsertAdapter<RuleEntity>(object : EntityInsertAdapter<RuleEntity>() {
      // Plain INSERT with no conflict clause, so a clash on a unique key raises an error. That
      // error is what switches the upsert adapter over to the update path.
      protected override fun createQuery(): String =
          "INSERT INTO `rules` (`id`,`kind`,`target_type`,`target`,`minutes_per_day`,`mandatory`,`lifetime`,`locked_until_server`,`block_until_server`,`deadline_remaining_ms`,`deadline_anchor_elapsed`,`deadline_anchor_boot`,`created_at`,`sync_state`,`refused_code`,`window_start_min`,`window_end_min`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind indices are 1-based and follow the column list of the INSERT text exactly. Adding or
      // reordering a column means shifting every index after it, both here and in the update
      // binder.
      protected override fun bind(statement: SQLiteStatement, entity: RuleEntity) {
        // id, kind, target_type and target are non-null Strings on the entity, so they are bound
        // with bindText and no null check.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.targetType)
        statement.bindText(4, entity.target)
        // Nullable Int columns are widened with toLong for bindLong. A null entity value is
        // written as SQL NULL, not as zero, and the readers below turn that NULL back into null.
        val _tmpMinutesPerDay: Int? = entity.minutesPerDay
        if (_tmpMinutesPerDay == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpMinutesPerDay.toLong())
        }
        // Booleans are stored as integers, true as 1 and false as 0. For example, mandatory = true
        // binds 1 at index 6.
        val _tmp: Int = if (entity.mandatory) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.lifetime) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        // Nullable Long columns need no widening: a value is bound as it is, and null becomes SQL
        // NULL.
        val _tmpLockedUntilServer: Long? = entity.lockedUntilServer
        if (_tmpLockedUntilServer == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLockedUntilServer)
        }
        val _tmpBlockUntilServer: Long? = entity.blockUntilServer
        if (_tmpBlockUntilServer == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpBlockUntilServer)
        }
        val _tmpDeadlineRemainingMs: Long? = entity.deadlineRemainingMs
        if (_tmpDeadlineRemainingMs == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpDeadlineRemainingMs)
        }
        val _tmpDeadlineAnchorElapsed: Long? = entity.deadlineAnchorElapsed
        if (_tmpDeadlineAnchorElapsed == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpDeadlineAnchorElapsed)
        }
        // deadline_anchor_boot is an Int? on the entity, so it takes the same toLong widening as
        // minutes_per_day. The Long? fields above it are bound directly.
        val _tmpDeadlineAnchorBoot: Int? = entity.deadlineAnchorBoot
        if (_tmpDeadlineAnchorBoot == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpDeadlineAnchorBoot.toLong())
        }
        // created_at is a non-null Long and is always bound, so no row written through this
        // adapter has it NULL.
        statement.bindLong(13, entity.createdAt)
        // sync_state is always bound as non-null text. This matters for the != filter in
        // observeActive and listActive, because a NULL sync_state would satisfy neither = nor !=
        // in SQL and would silently drop out of both.
        statement.bindText(14, entity.syncState)
        // A null refusedCode stores NULL here. markSyncState can later overwrite this column on
        // its own without touching the rest of the row.
        val _tmpRefusedCode: String? = entity.refusedCode
        if (_tmpRefusedCode == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpRefusedCode)
        }
        val _tmpWindowStartMin: Int? = entity.windowStartMin
        if (_tmpWindowStartMin == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpWindowStartMin.toLong())
        }
        val _tmpWindowEndMin: Int? = entity.windowEndMin
        if (_tmpWindowEndMin == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpWindowEndMin.toLong())
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<RuleEntity>() {
      // Runs only when the insert conflicts. It sets all seventeen columns, id included, from the
      // entity and matches the row by that same id, so the key is rewritten with its own value and
      // stays unchanged.
      protected override fun createQuery(): String =
          "UPDATE `rules` SET `id` = ?,`kind` = ?,`target_type` = ?,`target` = ?,`minutes_per_day` = ?,`mandatory` = ?,`lifetime` = ?,`locked_until_server` = ?,`block_until_server` = ?,`deadline_remaining_ms` = ?,`deadline_anchor_elapsed` = ?,`deadline_anchor_boot` = ?,`created_at` = ?,`sync_state` = ?,`refused_code` = ?,`window_start_min` = ?,`window_end_min` = ? WHERE `id` = ?"

      // Indices 1 to 17 mirror the insert binder one for one. Index 18 is the extra WHERE
      // parameter.
      protected override fun bind(statement: SQLiteStatement, entity: RuleEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.targetType)
        statement.bindText(4, entity.target)
        val _tmpMinutesPerDay: Int? = entity.minutesPerDay
        if (_tmpMinutesPerDay == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpMinutesPerDay.toLong())
        }
        // Same 1/0 encoding as the insert binder. The two binders must stay in step, or an update
        // would store different values than an insert of the same entity.
        val _tmp: Int = if (entity.mandatory) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.lifetime) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        val _tmpLockedUntilServer: Long? = entity.lockedUntilServer
        if (_tmpLockedUntilServer == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpLockedUntilServer)
        }
        val _tmpBlockUntilServer: Long? = entity.blockUntilServer
        if (_tmpBlockUntilServer == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpBlockUntilServer)
        }
        val _tmpDeadlineRemainingMs: Long? = entity.deadlineRemainingMs
        if (_tmpDeadlineRemainingMs == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpDeadlineRemainingMs)
        }
        val _tmpDeadlineAnchorElapsed: Long? = entity.deadlineAnchorElapsed
        if (_tmpDeadlineAnchorElapsed == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpDeadlineAnchorElapsed)
        }
        val _tmpDeadlineAnchorBoot: Int? = entity.deadlineAnchorBoot
        if (_tmpDeadlineAnchorBoot == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpDeadlineAnchorBoot.toLong())
        }
        statement.bindLong(13, entity.createdAt)
        statement.bindText(14, entity.syncState)
        val _tmpRefusedCode: String? = entity.refusedCode
        if (_tmpRefusedCode == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpRefusedCode)
        }
        val _tmpWindowStartMin: Int? = entity.windowStartMin
        if (_tmpWindowStartMin == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpWindowStartMin.toLong())
        }
        val _tmpWindowEndMin: Int? = entity.windowEndMin
        if (_tmpWindowEndMin == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpWindowEndMin.toLong())
        }
        // Binds the WHERE id = ? parameter with the same value as index 1, so only the row already
        // holding this entity's id is updated.
        statement.bindText(18, entity.id)
      }
    })
  }

  /**
   * Writes one rule on a writable connection inside a transaction; the false, true arguments mean
   * not read-only and in a transaction. The insert attempt and its update fallback therefore run
   * together in that one transaction.
   */
  public override suspend fun upsert(rule: RuleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfRuleEntity.upsert(_connection, rule)
  }

  /**
   * Upserts each rule in list order within a single transaction, so an exception partway through
   * rolls back the rules already written by this call. An empty list writes nothing. If two
   * entities share an id, the later one wins, because its insert conflicts and falls back to an
   * update.
   */
  public override suspend fun upsertAll(rules: List<RuleEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfRuleEntity.upsert(_connection, rules)
  }

  /**
   * Returns a cold Flow. createFlow runs the query when the Flow is collected, then runs it again
   * whenever the rules table is invalidated by a write, emitting a fresh list each time. Rows
   * whose sync_state equals deletedState are left out.
   */
  public override fun observeActive(deletedState: String): Flow<List<RuleEntity>> {
    // There is no ORDER BY, so the row order of each emitted list is whatever SQLite returns.
    val _sql: String = "SELECT * FROM rules WHERE sync_state != ?"
    // The false argument means the query is not wrapped in a transaction. The array names the
    // tables whose changes retrigger the block; only rules is listed.
    return createFlow(__db, false, arrayOf("rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1, so the single placeholder takes index 1.
        var _argIndex: Int = 1
        // deletedState is the only parameter. If it matches no stored sync_state, every row is
        // returned.
        _stmt.bindText(_argIndex, deletedState)
        // Column indices are looked up by name before stepping, so the mapping does not depend on
        // the column order that SELECT * yields. A missing column throws from
        // getColumnIndexOrThrow before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "target_type")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfMinutesPerDay: Int = getColumnIndexOrThrow(_stmt, "minutes_per_day")
        val _columnIndexOfMandatory: Int = getColumnIndexOrThrow(_stmt, "mandatory")
        val _columnIndexOfLifetime: Int = getColumnIndexOrThrow(_stmt, "lifetime")
        val _columnIndexOfLockedUntilServer: Int = getColumnIndexOrThrow(_stmt, "locked_until_server")
        val _columnIndexOfBlockUntilServer: Int = getColumnIndexOrThrow(_stmt, "block_until_server")
        val _columnIndexOfDeadlineRemainingMs: Int = getColumnIndexOrThrow(_stmt, "deadline_remaining_ms")
        val _columnIndexOfDeadlineAnchorElapsed: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_elapsed")
        val _columnIndexOfDeadlineAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_boot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _columnIndexOfRefusedCode: Int = getColumnIndexOrThrow(_stmt, "refused_code")
        val _columnIndexOfWindowStartMin: Int = getColumnIndexOrThrow(_stmt, "window_start_min")
        val _columnIndexOfWindowEndMin: Int = getColumnIndexOrThrow(_stmt, "window_end_min")
        // Starts empty, so if no row passes the filter the Flow emits an empty list, never null.
        val _result: MutableList<RuleEntity> = mutableListOf()
        // step returns true while a row is available and false after the last one. Each pass maps
        // exactly one row.
        while (_stmt.step()) {
          val _item: RuleEntity
          val _tmpId: String
          // Non-null text columns are read with getText and no isNull check, matching the non-null
          // String fields of RuleEntity.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          // Each nullable column is checked with isNull first, because getLong on a NULL column
          // yields 0, which would erase the difference between NULL and a stored 0.
          val _tmpMinutesPerDay: Int?
          if (_stmt.isNull(_columnIndexOfMinutesPerDay)) {
            _tmpMinutesPerDay = null
          } else {
            // The stored integer is read as a Long and narrowed with toInt, which keeps only the
            // low 32 bits. For example, a stored 2147483648 would read back as -2147483648.
            _tmpMinutesPerDay = _stmt.getLong(_columnIndexOfMinutesPerDay).toInt()
          }
          val _tmpMandatory: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMandatory).toInt()
          // Any non-zero integer reads back as true, so both 1 and 2 give mandatory = true. Only 0
          // gives false.
          _tmpMandatory = _tmp != 0
          val _tmpLifetime: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLifetime).toInt()
          _tmpLifetime = _tmp_1 != 0
          val _tmpLockedUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfLockedUntilServer)) {
            _tmpLockedUntilServer = null
          } else {
            _tmpLockedUntilServer = _stmt.getLong(_columnIndexOfLockedUntilServer)
          }
          val _tmpBlockUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfBlockUntilServer)) {
            _tmpBlockUntilServer = null
          } else {
            _tmpBlockUntilServer = _stmt.getLong(_columnIndexOfBlockUntilServer)
          }
          val _tmpDeadlineRemainingMs: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineRemainingMs)) {
            _tmpDeadlineRemainingMs = null
          } else {
            _tmpDeadlineRemainingMs = _stmt.getLong(_columnIndexOfDeadlineRemainingMs)
          }
          val _tmpDeadlineAnchorElapsed: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorElapsed)) {
            _tmpDeadlineAnchorElapsed = null
          } else {
            _tmpDeadlineAnchorElapsed = _stmt.getLong(_columnIndexOfDeadlineAnchorElapsed)
          }
          val _tmpDeadlineAnchorBoot: Int?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorBoot)) {
            _tmpDeadlineAnchorBoot = null
          } else {
            // Narrowed to Int with toInt in the same way as minutes_per_day, because the entity
            // field is Int?.
            _tmpDeadlineAnchorBoot = _stmt.getLong(_columnIndexOfDeadlineAnchorBoot).toInt()
          }
          val _tmpCreatedAt: Long
          // Read without an isNull check. The binders above always write created_at, so rows
          // stored through this adapter never hold NULL here.
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          // This is the value the observeActive and listActive filter compares against
          // deletedState.
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRefusedCode: String?
          if (_stmt.isNull(_columnIndexOfRefusedCode)) {
            _tmpRefusedCode = null
          } else {
            _tmpRefusedCode = _stmt.getText(_columnIndexOfRefusedCode)
          }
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
          // Arguments are passed by position in the constructor order of RuleEntity. A change to
          // that parameter order must be matched here and in the three other readers.
          _item = RuleEntity(_tmpId,_tmpKind,_tmpTargetType,_tmpTarget,_tmpMinutesPerDay,_tmpMandatory,_tmpLifetime,_tmpLockedUntilServer,_tmpBlockUntilServer,_tmpDeadlineRemainingMs,_tmpDeadlineAnchorElapsed,_tmpDeadlineAnchorBoot,_tmpCreatedAt,_tmpSyncState,_tmpRefusedCode,_tmpWindowStartMin,_tmpWindowEndMin)
          _result.add(_item)
        }
        // The finished list is the block's result, which createFlow emits as one value.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a getter throws.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeActive with the same SQL and row mapping. It runs once on a read-only
   * connection without a transaction (true, false) and returns the current rows instead of a
   * stream.
   */
  public override suspend fun listActive(deletedState: String): List<RuleEntity> {
    val _sql: String = "SELECT * FROM rules WHERE sync_state != ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Applies the same filter: rows whose sync_state equals deletedState are excluded, and
        // everything else is returned.
        _stmt.bindText(_argIndex, deletedState)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "target_type")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfMinutesPerDay: Int = getColumnIndexOrThrow(_stmt, "minutes_per_day")
        val _columnIndexOfMandatory: Int = getColumnIndexOrThrow(_stmt, "mandatory")
        val _columnIndexOfLifetime: Int = getColumnIndexOrThrow(_stmt, "lifetime")
        val _columnIndexOfLockedUntilServer: Int = getColumnIndexOrThrow(_stmt, "locked_until_server")
        val _columnIndexOfBlockUntilServer: Int = getColumnIndexOrThrow(_stmt, "block_until_server")
        val _columnIndexOfDeadlineRemainingMs: Int = getColumnIndexOrThrow(_stmt, "deadline_remaining_ms")
        val _columnIndexOfDeadlineAnchorElapsed: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_elapsed")
        val _columnIndexOfDeadlineAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_boot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _columnIndexOfRefusedCode: Int = getColumnIndexOrThrow(_stmt, "refused_code")
        val _columnIndexOfWindowStartMin: Int = getColumnIndexOrThrow(_stmt, "window_start_min")
        val _columnIndexOfWindowEndMin: Int = getColumnIndexOrThrow(_stmt, "window_end_min")
        val _result: MutableList<RuleEntity> = mutableListOf()
        // Each row becomes one RuleEntity through the same per-column rules as observeActive:
        // isNull checks for nullable columns, toInt for Int fields, and != 0 for booleans.
        while (_stmt.step()) {
          val _item: RuleEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          val _tmpMinutesPerDay: Int?
          if (_stmt.isNull(_columnIndexOfMinutesPerDay)) {
            _tmpMinutesPerDay = null
          } else {
            _tmpMinutesPerDay = _stmt.getLong(_columnIndexOfMinutesPerDay).toInt()
          }
          val _tmpMandatory: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMandatory).toInt()
          _tmpMandatory = _tmp != 0
          val _tmpLifetime: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLifetime).toInt()
          _tmpLifetime = _tmp_1 != 0
          val _tmpLockedUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfLockedUntilServer)) {
            _tmpLockedUntilServer = null
          } else {
            _tmpLockedUntilServer = _stmt.getLong(_columnIndexOfLockedUntilServer)
          }
          val _tmpBlockUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfBlockUntilServer)) {
            _tmpBlockUntilServer = null
          } else {
            _tmpBlockUntilServer = _stmt.getLong(_columnIndexOfBlockUntilServer)
          }
          val _tmpDeadlineRemainingMs: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineRemainingMs)) {
            _tmpDeadlineRemainingMs = null
          } else {
            _tmpDeadlineRemainingMs = _stmt.getLong(_columnIndexOfDeadlineRemainingMs)
          }
          val _tmpDeadlineAnchorElapsed: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorElapsed)) {
            _tmpDeadlineAnchorElapsed = null
          } else {
            _tmpDeadlineAnchorElapsed = _stmt.getLong(_columnIndexOfDeadlineAnchorElapsed)
          }
          val _tmpDeadlineAnchorBoot: Int?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorBoot)) {
            _tmpDeadlineAnchorBoot = null
          } else {
            _tmpDeadlineAnchorBoot = _stmt.getLong(_columnIndexOfDeadlineAnchorBoot).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRefusedCode: String?
          if (_stmt.isNull(_columnIndexOfRefusedCode)) {
            _tmpRefusedCode = null
          } else {
            _tmpRefusedCode = _stmt.getText(_columnIndexOfRefusedCode)
          }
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
          _item = RuleEntity(_tmpId,_tmpKind,_tmpTargetType,_tmpTarget,_tmpMinutesPerDay,_tmpMandatory,_tmpLifetime,_tmpLockedUntilServer,_tmpBlockUntilServer,_tmpDeadlineRemainingMs,_tmpDeadlineAnchorElapsed,_tmpDeadlineAnchorBoot,_tmpCreatedAt,_tmpSyncState,_tmpRefusedCode,_tmpWindowStartMin,_tmpWindowEndMin)
          _result.add(_item)
        }
        // An empty table, or a filter that excludes everything, yields an empty list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one rule by id on a read-only connection without a transaction. Returns null when no
   * row has this id.
   */
  public override suspend fun byId(id: String): RuleEntity? {
    val _sql: String = "SELECT * FROM rules WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // id is the only parameter. The comparison uses the column's collation, with no case
        // folding applied in this code.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "target_type")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfMinutesPerDay: Int = getColumnIndexOrThrow(_stmt, "minutes_per_day")
        val _columnIndexOfMandatory: Int = getColumnIndexOrThrow(_stmt, "mandatory")
        val _columnIndexOfLifetime: Int = getColumnIndexOrThrow(_stmt, "lifetime")
        val _columnIndexOfLockedUntilServer: Int = getColumnIndexOrThrow(_stmt, "locked_until_server")
        val _columnIndexOfBlockUntilServer: Int = getColumnIndexOrThrow(_stmt, "block_until_server")
        val _columnIndexOfDeadlineRemainingMs: Int = getColumnIndexOrThrow(_stmt, "deadline_remaining_ms")
        val _columnIndexOfDeadlineAnchorElapsed: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_elapsed")
        val _columnIndexOfDeadlineAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_boot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _columnIndexOfRefusedCode: Int = getColumnIndexOrThrow(_stmt, "refused_code")
        val _columnIndexOfWindowStartMin: Int = getColumnIndexOrThrow(_stmt, "window_start_min")
        val _columnIndexOfWindowEndMin: Int = getColumnIndexOrThrow(_stmt, "window_end_min")
        // Only one step is taken, so at most the first matching row is mapped. Any further rows
        // with the same id would be ignored.
        val _result: RuleEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          val _tmpMinutesPerDay: Int?
          if (_stmt.isNull(_columnIndexOfMinutesPerDay)) {
            _tmpMinutesPerDay = null
          } else {
            _tmpMinutesPerDay = _stmt.getLong(_columnIndexOfMinutesPerDay).toInt()
          }
          val _tmpMandatory: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMandatory).toInt()
          _tmpMandatory = _tmp != 0
          val _tmpLifetime: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLifetime).toInt()
          _tmpLifetime = _tmp_1 != 0
          val _tmpLockedUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfLockedUntilServer)) {
            _tmpLockedUntilServer = null
          } else {
            _tmpLockedUntilServer = _stmt.getLong(_columnIndexOfLockedUntilServer)
          }
          val _tmpBlockUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfBlockUntilServer)) {
            _tmpBlockUntilServer = null
          } else {
            _tmpBlockUntilServer = _stmt.getLong(_columnIndexOfBlockUntilServer)
          }
          val _tmpDeadlineRemainingMs: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineRemainingMs)) {
            _tmpDeadlineRemainingMs = null
          } else {
            _tmpDeadlineRemainingMs = _stmt.getLong(_columnIndexOfDeadlineRemainingMs)
          }
          val _tmpDeadlineAnchorElapsed: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorElapsed)) {
            _tmpDeadlineAnchorElapsed = null
          } else {
            _tmpDeadlineAnchorElapsed = _stmt.getLong(_columnIndexOfDeadlineAnchorElapsed)
          }
          val _tmpDeadlineAnchorBoot: Int?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorBoot)) {
            _tmpDeadlineAnchorBoot = null
          } else {
            _tmpDeadlineAnchorBoot = _stmt.getLong(_columnIndexOfDeadlineAnchorBoot).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRefusedCode: String?
          if (_stmt.isNull(_columnIndexOfRefusedCode)) {
            _tmpRefusedCode = null
          } else {
            _tmpRefusedCode = _stmt.getText(_columnIndexOfRefusedCode)
          }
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
          // Built from that single row and returned as is. No further rows are read.
          _result = RuleEntity(_tmpId,_tmpKind,_tmpTargetType,_tmpTarget,_tmpMinutesPerDay,_tmpMandatory,_tmpLifetime,_tmpLockedUntilServer,_tmpBlockUntilServer,_tmpDeadlineRemainingMs,_tmpDeadlineAnchorElapsed,_tmpDeadlineAnchorBoot,_tmpCreatedAt,_tmpSyncState,_tmpRefusedCode,_tmpWindowStartMin,_tmpWindowEndMin)
        } else {
          // When no row matches, null is returned instead of an exception being thrown.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row in no guaranteed order, including rows in whatever sync state marks them
   * deleted. This differs from listActive, which filters on sync_state.
   */
  public override suspend fun listAll(): List<RuleEntity> {
    val _sql: String = "SELECT * FROM rules"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // No parameters are bound because this SQL has no placeholders, so the column lookups
        // start right away.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "target_type")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfMinutesPerDay: Int = getColumnIndexOrThrow(_stmt, "minutes_per_day")
        val _columnIndexOfMandatory: Int = getColumnIndexOrThrow(_stmt, "mandatory")
        val _columnIndexOfLifetime: Int = getColumnIndexOrThrow(_stmt, "lifetime")
        val _columnIndexOfLockedUntilServer: Int = getColumnIndexOrThrow(_stmt, "locked_until_server")
        val _columnIndexOfBlockUntilServer: Int = getColumnIndexOrThrow(_stmt, "block_until_server")
        val _columnIndexOfDeadlineRemainingMs: Int = getColumnIndexOrThrow(_stmt, "deadline_remaining_ms")
        val _columnIndexOfDeadlineAnchorElapsed: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_elapsed")
        val _columnIndexOfDeadlineAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_boot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _columnIndexOfRefusedCode: Int = getColumnIndexOrThrow(_stmt, "refused_code")
        val _columnIndexOfWindowStartMin: Int = getColumnIndexOrThrow(_stmt, "window_start_min")
        val _columnIndexOfWindowEndMin: Int = getColumnIndexOrThrow(_stmt, "window_end_min")
        // Filled in the order step yields rows. An empty table gives an empty list.
        val _result: MutableList<RuleEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RuleEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          val _tmpMinutesPerDay: Int?
          if (_stmt.isNull(_columnIndexOfMinutesPerDay)) {
            _tmpMinutesPerDay = null
          } else {
            _tmpMinutesPerDay = _stmt.getLong(_columnIndexOfMinutesPerDay).toInt()
          }
          val _tmpMandatory: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMandatory).toInt()
          _tmpMandatory = _tmp != 0
          val _tmpLifetime: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLifetime).toInt()
          _tmpLifetime = _tmp_1 != 0
          val _tmpLockedUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfLockedUntilServer)) {
            _tmpLockedUntilServer = null
          } else {
            _tmpLockedUntilServer = _stmt.getLong(_columnIndexOfLockedUntilServer)
          }
          val _tmpBlockUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfBlockUntilServer)) {
            _tmpBlockUntilServer = null
          } else {
            _tmpBlockUntilServer = _stmt.getLong(_columnIndexOfBlockUntilServer)
          }
          val _tmpDeadlineRemainingMs: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineRemainingMs)) {
            _tmpDeadlineRemainingMs = null
          } else {
            _tmpDeadlineRemainingMs = _stmt.getLong(_columnIndexOfDeadlineRemainingMs)
          }
          val _tmpDeadlineAnchorElapsed: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorElapsed)) {
            _tmpDeadlineAnchorElapsed = null
          } else {
            _tmpDeadlineAnchorElapsed = _stmt.getLong(_columnIndexOfDeadlineAnchorElapsed)
          }
          val _tmpDeadlineAnchorBoot: Int?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorBoot)) {
            _tmpDeadlineAnchorBoot = null
          } else {
            _tmpDeadlineAnchorBoot = _stmt.getLong(_columnIndexOfDeadlineAnchorBoot).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRefusedCode: String?
          if (_stmt.isNull(_columnIndexOfRefusedCode)) {
            _tmpRefusedCode = null
          } else {
            _tmpRefusedCode = _stmt.getText(_columnIndexOfRefusedCode)
          }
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
          _item = RuleEntity(_tmpId,_tmpKind,_tmpTargetType,_tmpTarget,_tmpMinutesPerDay,_tmpMandatory,_tmpLifetime,_tmpLockedUntilServer,_tmpBlockUntilServer,_tmpDeadlineRemainingMs,_tmpDeadlineAnchorElapsed,_tmpDeadlineAnchorBoot,_tmpCreatedAt,_tmpSyncState,_tmpRefusedCode,_tmpWindowStartMin,_tmpWindowEndMin)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a rule matching both target and kind, returning null when none match. LIMIT 1 with no
   * ORDER BY means that when several rows match, the query does not fix which one is returned.
   */
  public override suspend fun byTarget(target: String, kind: String): RuleEntity? {
    val _sql: String = "SELECT * FROM rules WHERE target = ? AND kind = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // target binds to the first ? and kind to the second, in the order they appear in the SQL
        // text.
        _stmt.bindText(_argIndex, target)
        _argIndex = 2
        _stmt.bindText(_argIndex, kind)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "target_type")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfMinutesPerDay: Int = getColumnIndexOrThrow(_stmt, "minutes_per_day")
        val _columnIndexOfMandatory: Int = getColumnIndexOrThrow(_stmt, "mandatory")
        val _columnIndexOfLifetime: Int = getColumnIndexOrThrow(_stmt, "lifetime")
        val _columnIndexOfLockedUntilServer: Int = getColumnIndexOrThrow(_stmt, "locked_until_server")
        val _columnIndexOfBlockUntilServer: Int = getColumnIndexOrThrow(_stmt, "block_until_server")
        val _columnIndexOfDeadlineRemainingMs: Int = getColumnIndexOrThrow(_stmt, "deadline_remaining_ms")
        val _columnIndexOfDeadlineAnchorElapsed: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_elapsed")
        val _columnIndexOfDeadlineAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "deadline_anchor_boot")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _columnIndexOfRefusedCode: Int = getColumnIndexOrThrow(_stmt, "refused_code")
        val _columnIndexOfWindowStartMin: Int = getColumnIndexOrThrow(_stmt, "window_start_min")
        val _columnIndexOfWindowEndMin: Int = getColumnIndexOrThrow(_stmt, "window_end_min")
        // A single step is enough here because LIMIT 1 yields at most one row.
        val _result: RuleEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpTargetType: String
          _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
          val _tmpTarget: String
          _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          val _tmpMinutesPerDay: Int?
          if (_stmt.isNull(_columnIndexOfMinutesPerDay)) {
            _tmpMinutesPerDay = null
          } else {
            _tmpMinutesPerDay = _stmt.getLong(_columnIndexOfMinutesPerDay).toInt()
          }
          val _tmpMandatory: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMandatory).toInt()
          _tmpMandatory = _tmp != 0
          val _tmpLifetime: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLifetime).toInt()
          _tmpLifetime = _tmp_1 != 0
          val _tmpLockedUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfLockedUntilServer)) {
            _tmpLockedUntilServer = null
          } else {
            _tmpLockedUntilServer = _stmt.getLong(_columnIndexOfLockedUntilServer)
          }
          val _tmpBlockUntilServer: Long?
          if (_stmt.isNull(_columnIndexOfBlockUntilServer)) {
            _tmpBlockUntilServer = null
          } else {
            _tmpBlockUntilServer = _stmt.getLong(_columnIndexOfBlockUntilServer)
          }
          val _tmpDeadlineRemainingMs: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineRemainingMs)) {
            _tmpDeadlineRemainingMs = null
          } else {
            _tmpDeadlineRemainingMs = _stmt.getLong(_columnIndexOfDeadlineRemainingMs)
          }
          val _tmpDeadlineAnchorElapsed: Long?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorElapsed)) {
            _tmpDeadlineAnchorElapsed = null
          } else {
            _tmpDeadlineAnchorElapsed = _stmt.getLong(_columnIndexOfDeadlineAnchorElapsed)
          }
          val _tmpDeadlineAnchorBoot: Int?
          if (_stmt.isNull(_columnIndexOfDeadlineAnchorBoot)) {
            _tmpDeadlineAnchorBoot = null
          } else {
            _tmpDeadlineAnchorBoot = _stmt.getLong(_columnIndexOfDeadlineAnchorBoot).toInt()
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRefusedCode: String?
          if (_stmt.isNull(_columnIndexOfRefusedCode)) {
            _tmpRefusedCode = null
          } else {
            _tmpRefusedCode = _stmt.getText(_columnIndexOfRefusedCode)
          }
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
          _result = RuleEntity(_tmpId,_tmpKind,_tmpTargetType,_tmpTarget,_tmpMinutesPerDay,_tmpMandatory,_tmpLifetime,_tmpLockedUntilServer,_tmpBlockUntilServer,_tmpDeadlineRemainingMs,_tmpDeadlineAnchorElapsed,_tmpDeadlineAnchorBoot,_tmpCreatedAt,_tmpSyncState,_tmpRefusedCode,_tmpWindowStartMin,_tmpWindowEndMin)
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
   * Deletes every row whose id appears in ids, using one statement whose placeholder count equals
   * the list size.
   */
  public override suspend fun deleteByIds(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL is built on each call because its length depends on ids. For three ids the text
    // becomes DELETE FROM rules WHERE id IN (?,?,?).
    _stringBuilder.append("DELETE FROM rules WHERE id IN (")
    val _inputSize: Int = ids.size
    // appendPlaceholders writes _inputSize question marks separated by commas. With an empty list
    // the text ends as IN (), which SQLite accepts as matching no row.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs on a writable connection inside a transaction. The SQL string was assembled before this
    // block, outside the transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds ids in list order to placeholders 1 through n, so the first id fills the first ?.
        // A duplicate id binds twice and matches the same row, which is deleted once.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step executes the DELETE. Its result is not returned, and ids with no matching row
        // are skipped without error.
        _stmt.step()
      } finally {
        // Closed in finally so the prepared statement is released even if binding or stepping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with this id, if any, inside a write transaction. use closes the statement
   * whether step succeeds or throws. A missing id changes nothing and raises no error.
   */
  public override suspend fun deleteById(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM rules WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // id fills the only placeholder, in the WHERE clause.
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Changes only sync_state and refused_code of one row and leaves the other fifteen columns as
   * they are, unlike upsert, which rewrites all seventeen. It runs in a write transaction, so
   * observeActive collectors see the new state on their next emission.
   */
  public override suspend fun markSyncState(
    id: String,
    state: String,
    code: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE rules SET sync_state = ?, refused_code = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // state goes to sync_state. Passing the value that callers use as deletedState hides the row
      // from observeActive and listActive without deleting it, while listAll still returns it.
      _stmt.bindText(_argIndex, state)
      _argIndex = 2
      // A null code writes SQL NULL into refused_code, clearing any code set earlier. A non-null
      // code replaces the old one.
      if (code == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, code)
      }
      // id is the third parameter, in the WHERE clause. If no row has this id, the update touches
      // nothing and no error is raised.
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // One step executes the UPDATE. use then closes the statement even if stepping throws.
      _stmt.step()
    }
  }

  /**
   * Removes every row of rules inside a write transaction. Collectors of observeActive then
   * receive an empty list on the next emission.
   */
  public override suspend fun clear() {
    performSuspending(__db, false, true) { _connection: SQLiteConnection ->
      val _sql: String = "DELETE FROM rules"
      // The statement has no parameters, so one step runs the DELETE, and use closes the statement
      // afterwards.
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  /**
   * Reports the type converter classes this DAO needs. The list is empty because every column maps
   * directly onto a text or integer binding.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

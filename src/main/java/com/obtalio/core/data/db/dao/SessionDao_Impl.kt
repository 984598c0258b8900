/*
 * Maps SessionEntity objects to and from rows of the sessions table and backs each SessionDao
 * method with an explicit SQL statement run through Room's connection helpers. Full-row writes go
 * through three adapters built once in init: an insert, an update matched by client_id, and an
 * upsert that pairs an insert with an update. The close, markSyncState and clear methods each run
 * a single UPDATE or DELETE. Reads prepare a SELECT, find each column by name and rebuild entities
 * field by field. The open and byClientId methods run once, while observeOpen and observeHistory
 * return Flows that run their query again whenever the sessions table changes.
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

import com.obtalio.core.data.db.entity.SessionEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements SessionDao over one RoomDatabase and borrows a connection from it on each call, so
 * instances keep only the database and the adapters. The column order in each adapter's SQL must
 * match the bind indexes in its bind method.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SessionDao_Impl(
  __db: RoomDatabase,
) : SessionDao {
  /**
   * Database whose connections every query and write borrows; assigned once in init.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter using INSERT OR ABORT: a row that breaks a table constraint makes the statement
   * fail with an error instead of being replaced or skipped.
   */
  private val __insertAdapterOfSessionEntity: EntityInsertAdapter<SessionEntity>

  /**
   * Rewrites every column of the row whose client_id equals the entity's; an entity with no
   * matching row changes nothing.
   */
  private val __updateAdapterOfSessionEntity: EntityDeleteOrUpdateAdapter<SessionEntity>

  /**
   * Upsert adapter: tries the INSERT first and, if that fails on a uniqueness conflict, runs the
   * UPDATE by client_id instead, so one call either creates the row or overwrites it.
   */
  private val __upsertAdapterOfSessionEntity: EntityUpsertAdapter<SessionEntity>
  init {
    // The constructor parameter has the same name as the field, so the assignment goes through
    // this to reach the field.
    this.__db = __db
    this.__insertAdapterOfSessionEntity = object : EntityInsertAdapter<SessionEntity>() {
      // Seventeen columns with one placeholder each; bind fills them by position, so adding or
      // reordering a column means changing this list and the bind indexes together.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sessions` (`client_id`,`server_id`,`type`,`mandatory`,`duration_sec`,`allowed_packages`,`started_at_server`,`ends_at_server`,`remaining_ms`,`anchor_elapsed`,`anchor_boot`,`tz_at_start`,`mode_client_id`,`mode_name`,`ended_at`,`ended_reason`,`sync_state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds each property to its column's placeholder: nullable properties are checked and bind
      // SQL NULL when absent, and non-null ones bind directly.
      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        // client_id is non-null and always bound first; the update adapters bind it again as their
        // WHERE key.
        statement.bindText(1, entity.clientId)
        val _tmpServerId: String? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpServerId)
        }
        statement.bindText(3, entity.type)
        // SQLite has no boolean type, so mandatory is stored as 1 for true and 0 for false; the
        // readers below turn any nonzero value back into true.
        val _tmp: Int = if (entity.mandatory) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        // durationSec and anchorBoot are Ints widened to Long for binding; the reads narrow them
        // back with toInt, which returns the same value for anything written here.
        statement.bindLong(5, entity.durationSec.toLong())
        // allowed_packages is stored as a single text value, exactly as the entity holds it.
        statement.bindText(6, entity.allowedPackages)
        val _tmpStartedAtServer: Long? = entity.startedAtServer
        if (_tmpStartedAtServer == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpStartedAtServer)
        }
        val _tmpEndsAtServer: Long? = entity.endsAtServer
        if (_tmpEndsAtServer == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpEndsAtServer)
        }
        statement.bindLong(9, entity.remainingMs)
        statement.bindLong(10, entity.anchorElapsed)
        statement.bindLong(11, entity.anchorBoot.toLong())
        statement.bindText(12, entity.tzAtStart)
        val _tmpModeClientId: String? = entity.modeClientId
        if (_tmpModeClientId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpModeClientId)
        }
        val _tmpModeName: String? = entity.modeName
        if (_tmpModeName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpModeName)
        }
        val _tmpEndedAt: Long? = entity.endedAt
        if (_tmpEndedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpEndedAt)
        }
        val _tmpEndedReason: String? = entity.endedReason
        if (_tmpEndedReason == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpEndedReason)
        }
        // sync_state is non-null and bound as text; markSyncState later changes only this column.
        statement.bindText(17, entity.syncState)
      }
    }
    this.__updateAdapterOfSessionEntity = object : EntityDeleteOrUpdateAdapter<SessionEntity>() {
      // Same column list as the insert, plus an 18th placeholder in the WHERE clause; client_id is
      // also SET to its own value, so the key never changes through this path.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `sessions` SET `client_id` = ?,`server_id` = ?,`type` = ?,`mandatory` = ?,`duration_sec` = ?,`allowed_packages` = ?,`started_at_server` = ?,`ends_at_server` = ?,`remaining_ms` = ?,`anchor_elapsed` = ?,`anchor_boot` = ?,`tz_at_start` = ?,`mode_client_id` = ?,`mode_name` = ?,`ended_at` = ?,`ended_reason` = ?,`sync_state` = ? WHERE `client_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        statement.bindText(1, entity.clientId)
        val _tmpServerId: String? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpServerId)
        }
        statement.bindText(3, entity.type)
        val _tmp: Int = if (entity.mandatory) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.durationSec.toLong())
        statement.bindText(6, entity.allowedPackages)
        val _tmpStartedAtServer: Long? = entity.startedAtServer
        if (_tmpStartedAtServer == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpStartedAtServer)
        }
        val _tmpEndsAtServer: Long? = entity.endsAtServer
        if (_tmpEndsAtServer == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpEndsAtServer)
        }
        statement.bindLong(9, entity.remainingMs)
        statement.bindLong(10, entity.anchorElapsed)
        statement.bindLong(11, entity.anchorBoot.toLong())
        statement.bindText(12, entity.tzAtStart)
        val _tmpModeClientId: String? = entity.modeClientId
        if (_tmpModeClientId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpModeClientId)
        }
        val _tmpModeName: String? = entity.modeName
        if (_tmpModeName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpModeName)
        }
        val _tmpEndedAt: Long? = entity.endedAt
        if (_tmpEndedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpEndedAt)
        }
        val _tmpEndedReason: String? = entity.endedReason
        if (_tmpEndedReason == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpEndedReason)
        }
        statement.bindText(17, entity.syncState)
        // Index 18 feeds the WHERE clause and repeats clientId, so the row updated is the one
        // whose key equals the value written to column 1.
        statement.bindText(18, entity.clientId)
      }
    }
    // EntityUpsertAdapter is given an insert adapter and an update adapter and has no SQL of its
    // own.
    this.__upsertAdapterOfSessionEntity = EntityUpsertAdapter<SessionEntity>(object :
        EntityInsertAdapter<SessionEntity>() {
      // Plain INSERT with no conflict clause; SQLite's default handling still aborts the statement
      // on a conflict, and that failure is what makes the upsert switch to the update.
      protected override fun createQuery(): String =
          "INSERT INTO `sessions` (`client_id`,`server_id`,`type`,`mandatory`,`duration_sec`,`allowed_packages`,`started_at_server`,`ends_at_server`,`remaining_ms`,`anchor_elapsed`,`anchor_boot`,`tz_at_start`,`mode_client_id`,`mode_name`,`ended_at`,`ended_reason`,`sync_state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds exactly as the plain insert adapter does; both upsert halves must bind identical
      // values, so the stored row does not depend on which half ran.
      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        statement.bindText(1, entity.clientId)
        val _tmpServerId: String? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpServerId)
        }
        statement.bindText(3, entity.type)
        val _tmp: Int = if (entity.mandatory) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.durationSec.toLong())
        statement.bindText(6, entity.allowedPackages)
        val _tmpStartedAtServer: Long? = entity.startedAtServer
        if (_tmpStartedAtServer == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpStartedAtServer)
        }
        val _tmpEndsAtServer: Long? = entity.endsAtServer
        if (_tmpEndsAtServer == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpEndsAtServer)
        }
        statement.bindLong(9, entity.remainingMs)
        statement.bindLong(10, entity.anchorElapsed)
        statement.bindLong(11, entity.anchorBoot.toLong())
        statement.bindText(12, entity.tzAtStart)
        val _tmpModeClientId: String? = entity.modeClientId
        if (_tmpModeClientId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpModeClientId)
        }
        val _tmpModeName: String? = entity.modeName
        if (_tmpModeName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpModeName)
        }
        val _tmpEndedAt: Long? = entity.endedAt
        if (_tmpEndedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpEndedAt)
        }
        val _tmpEndedReason: String? = entity.endedReason
        if (_tmpEndedReason == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpEndedReason)
        }
        statement.bindText(17, entity.syncState)
      }
    }, object : EntityDeleteOrUpdateAdapter<SessionEntity>() {
      // Fallback used only after the insert above hits a uniqueness conflict; it finds the
      // existing row by client_id and overwrites all seventeen columns.
      protected override fun createQuery(): String =
          "UPDATE `sessions` SET `client_id` = ?,`server_id` = ?,`type` = ?,`mandatory` = ?,`duration_sec` = ?,`allowed_packages` = ?,`started_at_server` = ?,`ends_at_server` = ?,`remaining_ms` = ?,`anchor_elapsed` = ?,`anchor_boot` = ?,`tz_at_start` = ?,`mode_client_id` = ?,`mode_name` = ?,`ended_at` = ?,`ended_reason` = ?,`sync_state` = ? WHERE `client_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        statement.bindText(1, entity.clientId)
        val _tmpServerId: String? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpServerId)
        }
        statement.bindText(3, entity.type)
        val _tmp: Int = if (entity.mandatory) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.durationSec.toLong())
        statement.bindText(6, entity.allowedPackages)
        val _tmpStartedAtServer: Long? = entity.startedAtServer
        if (_tmpStartedAtServer == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpStartedAtServer)
        }
        val _tmpEndsAtServer: Long? = entity.endsAtServer
        if (_tmpEndsAtServer == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpEndsAtServer)
        }
        statement.bindLong(9, entity.remainingMs)
        statement.bindLong(10, entity.anchorElapsed)
        statement.bindLong(11, entity.anchorBoot.toLong())
        statement.bindText(12, entity.tzAtStart)
        val _tmpModeClientId: String? = entity.modeClientId
        if (_tmpModeClientId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpModeClientId)
        }
        val _tmpModeName: String? = entity.modeName
        if (_tmpModeName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpModeName)
        }
        val _tmpEndedAt: Long? = entity.endedAt
        if (_tmpEndedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpEndedAt)
        }
        val _tmpEndedReason: String? = entity.endedReason
        if (_tmpEndedReason == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpEndedReason)
        }
        statement.bindText(17, entity.syncState)
        // As in the update adapter, the last index is the WHERE key and must stay equal to the
        // client_id written at index 1.
        statement.bindText(18, entity.clientId)
      }
    })
  }

  /**
   * Runs on a writable connection inside a transaction (isReadOnly false, inTransaction true); a
   * constraint failure from INSERT OR ABORT leaves this suspend call as an exception.
   */
  public override suspend fun insert(session: SessionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSessionEntity.insert(_connection, session)
  }

  /**
   * Writes every column of an existing row; the row count that handle returns is dropped, so
   * callers cannot tell whether any row matched.
   */
  public override suspend fun update(session: SessionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfSessionEntity.handle(_connection, session)
  }

  /**
   * Creates the row or overwrites it in full; unlike update, it works whether or not the session
   * was stored before.
   */
  public override suspend fun upsert(session: SessionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfSessionEntity.upsert(_connection, session)
  }

  /**
   * Emits the one open session or null, running the query again after writes to the sessions table
   * so collectors see an open session appear and disappear.
   */
  public override fun observeOpen(): Flow<SessionEntity?> {
    // Picks, among rows with ended_at NULL, the one with the largest anchor_elapsed. Example: open
    // rows at 5000 and 9000 give the 9000 row, and a row with ended_at set is never chosen,
    // however recent.
    val _sql: String = "SELECT * FROM sessions WHERE ended_at IS NULL ORDER BY anchor_elapsed DESC LIMIT 1"
    // false means the block does not run inside a transaction; the array names the table whose
    // changes make Room run the block again.
    return createFlow(__db, false, arrayOf("sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up by name rather than assumed from SELECT *; a missing column
        // makes this throw instead of reading the wrong value.
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "client_id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMandatory: Int = getColumnIndexOrThrow(_stmt, "mandatory")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "duration_sec")
        val _columnIndexOfAllowedPackages: Int = getColumnIndexOrThrow(_stmt, "allowed_packages")
        val _columnIndexOfStartedAtServer: Int = getColumnIndexOrThrow(_stmt, "started_at_server")
        val _columnIndexOfEndsAtServer: Int = getColumnIndexOrThrow(_stmt, "ends_at_server")
        val _columnIndexOfRemainingMs: Int = getColumnIndexOrThrow(_stmt, "remaining_ms")
        val _columnIndexOfAnchorElapsed: Int = getColumnIndexOrThrow(_stmt, "anchor_elapsed")
        val _columnIndexOfAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "anchor_boot")
        val _columnIndexOfTzAtStart: Int = getColumnIndexOrThrow(_stmt, "tz_at_start")
        val _columnIndexOfModeClientId: Int = getColumnIndexOrThrow(_stmt, "mode_client_id")
        val _columnIndexOfModeName: Int = getColumnIndexOrThrow(_stmt, "mode_name")
        val _columnIndexOfEndedAt: Int = getColumnIndexOrThrow(_stmt, "ended_at")
        val _columnIndexOfEndedReason: Int = getColumnIndexOrThrow(_stmt, "ended_reason")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _result: SessionEntity?
        if (_stmt.step()) {
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          // Nullable columns are tested with isNull before reading, because getLong on a NULL
          // yields 0 and would turn an absent value into a real-looking one.
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMandatory: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMandatory).toInt()
          // Any nonzero stored value counts as true: 1 and 2 both give true, and only 0 gives
          // false.
          _tmpMandatory = _tmp != 0
          val _tmpDurationSec: Int
          _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          val _tmpAllowedPackages: String
          _tmpAllowedPackages = _stmt.getText(_columnIndexOfAllowedPackages)
          val _tmpStartedAtServer: Long?
          if (_stmt.isNull(_columnIndexOfStartedAtServer)) {
            _tmpStartedAtServer = null
          } else {
            _tmpStartedAtServer = _stmt.getLong(_columnIndexOfStartedAtServer)
          }
          val _tmpEndsAtServer: Long?
          if (_stmt.isNull(_columnIndexOfEndsAtServer)) {
            _tmpEndsAtServer = null
          } else {
            _tmpEndsAtServer = _stmt.getLong(_columnIndexOfEndsAtServer)
          }
          val _tmpRemainingMs: Long
          _tmpRemainingMs = _stmt.getLong(_columnIndexOfRemainingMs)
          val _tmpAnchorElapsed: Long
          _tmpAnchorElapsed = _stmt.getLong(_columnIndexOfAnchorElapsed)
          val _tmpAnchorBoot: Int
          _tmpAnchorBoot = _stmt.getLong(_columnIndexOfAnchorBoot).toInt()
          val _tmpTzAtStart: String
          _tmpTzAtStart = _stmt.getText(_columnIndexOfTzAtStart)
          val _tmpModeClientId: String?
          if (_stmt.isNull(_columnIndexOfModeClientId)) {
            _tmpModeClientId = null
          } else {
            _tmpModeClientId = _stmt.getText(_columnIndexOfModeClientId)
          }
          val _tmpModeName: String?
          if (_stmt.isNull(_columnIndexOfModeName)) {
            _tmpModeName = null
          } else {
            _tmpModeName = _stmt.getText(_columnIndexOfModeName)
          }
          val _tmpEndedAt: Long?
          if (_stmt.isNull(_columnIndexOfEndedAt)) {
            _tmpEndedAt = null
          } else {
            _tmpEndedAt = _stmt.getLong(_columnIndexOfEndedAt)
          }
          val _tmpEndedReason: String?
          if (_stmt.isNull(_columnIndexOfEndedReason)) {
            _tmpEndedReason = null
          } else {
            _tmpEndedReason = _stmt.getText(_columnIndexOfEndedReason)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          // Arguments are positional and must follow the SessionEntity constructor order, which
          // matches the column order in the SQL.
          _result = SessionEntity(_tmpClientId,_tmpServerId,_tmpType,_tmpMandatory,_tmpDurationSec,_tmpAllowedPackages,_tmpStartedAtServer,_tmpEndsAtServer,_tmpRemainingMs,_tmpAnchorElapsed,_tmpAnchorBoot,_tmpTzAtStart,_tmpModeClientId,_tmpModeName,_tmpEndedAt,_tmpEndedReason,_tmpSyncState)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeOpen with the same SQL, run read-only and outside a transaction (true,
   * false); it returns null when no session is open.
   */
  public override suspend fun open(): SessionEntity? {
    val _sql: String = "SELECT * FROM sessions WHERE ended_at IS NULL ORDER BY anchor_elapsed DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "client_id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMandatory: Int = getColumnIndexOrThrow(_stmt, "mandatory")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "duration_sec")
        val _columnIndexOfAllowedPackages: Int = getColumnIndexOrThrow(_stmt, "allowed_packages")
        val _columnIndexOfStartedAtServer: Int = getColumnIndexOrThrow(_stmt, "started_at_server")
        val _columnIndexOfEndsAtServer: Int = getColumnIndexOrThrow(_stmt, "ends_at_server")
        val _columnIndexOfRemainingMs: Int = getColumnIndexOrThrow(_stmt, "remaining_ms")
        val _columnIndexOfAnchorElapsed: Int = getColumnIndexOrThrow(_stmt, "anchor_elapsed")
        val _columnIndexOfAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "anchor_boot")
        val _columnIndexOfTzAtStart: Int = getColumnIndexOrThrow(_stmt, "tz_at_start")
        val _columnIndexOfModeClientId: Int = getColumnIndexOrThrow(_stmt, "mode_client_id")
        val _columnIndexOfModeName: Int = getColumnIndexOrThrow(_stmt, "mode_name")
        val _columnIndexOfEndedAt: Int = getColumnIndexOrThrow(_stmt, "ended_at")
        val _columnIndexOfEndedReason: Int = getColumnIndexOrThrow(_stmt, "ended_reason")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _result: SessionEntity?
        if (_stmt.step()) {
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMandatory: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMandatory).toInt()
          _tmpMandatory = _tmp != 0
          val _tmpDurationSec: Int
          _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          val _tmpAllowedPackages: String
          _tmpAllowedPackages = _stmt.getText(_columnIndexOfAllowedPackages)
          val _tmpStartedAtServer: Long?
          if (_stmt.isNull(_columnIndexOfStartedAtServer)) {
            _tmpStartedAtServer = null
          } else {
            _tmpStartedAtServer = _stmt.getLong(_columnIndexOfStartedAtServer)
          }
          val _tmpEndsAtServer: Long?
          if (_stmt.isNull(_columnIndexOfEndsAtServer)) {
            _tmpEndsAtServer = null
          } else {
            _tmpEndsAtServer = _stmt.getLong(_columnIndexOfEndsAtServer)
          }
          val _tmpRemainingMs: Long
          _tmpRemainingMs = _stmt.getLong(_columnIndexOfRemainingMs)
          val _tmpAnchorElapsed: Long
          _tmpAnchorElapsed = _stmt.getLong(_columnIndexOfAnchorElapsed)
          val _tmpAnchorBoot: Int
          _tmpAnchorBoot = _stmt.getLong(_columnIndexOfAnchorBoot).toInt()
          val _tmpTzAtStart: String
          _tmpTzAtStart = _stmt.getText(_columnIndexOfTzAtStart)
          val _tmpModeClientId: String?
          if (_stmt.isNull(_columnIndexOfModeClientId)) {
            _tmpModeClientId = null
          } else {
            _tmpModeClientId = _stmt.getText(_columnIndexOfModeClientId)
          }
          val _tmpModeName: String?
          if (_stmt.isNull(_columnIndexOfModeName)) {
            _tmpModeName = null
          } else {
            _tmpModeName = _stmt.getText(_columnIndexOfModeName)
          }
          val _tmpEndedAt: Long?
          if (_stmt.isNull(_columnIndexOfEndedAt)) {
            _tmpEndedAt = null
          } else {
            _tmpEndedAt = _stmt.getLong(_columnIndexOfEndedAt)
          }
          val _tmpEndedReason: String?
          if (_stmt.isNull(_columnIndexOfEndedReason)) {
            _tmpEndedReason = null
          } else {
            _tmpEndedReason = _stmt.getText(_columnIndexOfEndedReason)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          _result = SessionEntity(_tmpClientId,_tmpServerId,_tmpType,_tmpMandatory,_tmpDurationSec,_tmpAllowedPackages,_tmpStartedAtServer,_tmpEndsAtServer,_tmpRemainingMs,_tmpAnchorElapsed,_tmpAnchorBoot,_tmpTzAtStart,_tmpModeClientId,_tmpModeName,_tmpEndedAt,_tmpEndedReason,_tmpSyncState)
        } else {
          _result = null
        }
        // The lambda's value, the entity or null, becomes the method's result.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one session by client_id and returns null when no row has that value.
   */
  public override suspend fun byClientId(clientId: String): SessionEntity? {
    val _sql: String = "SELECT * FROM sessions WHERE client_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // clientId fills the only placeholder; SQLite compares text case-sensitively by default,
        // so "abc" does not match "ABC".
        _stmt.bindText(_argIndex, clientId)
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "client_id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMandatory: Int = getColumnIndexOrThrow(_stmt, "mandatory")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "duration_sec")
        val _columnIndexOfAllowedPackages: Int = getColumnIndexOrThrow(_stmt, "allowed_packages")
        val _columnIndexOfStartedAtServer: Int = getColumnIndexOrThrow(_stmt, "started_at_server")
        val _columnIndexOfEndsAtServer: Int = getColumnIndexOrThrow(_stmt, "ends_at_server")
        val _columnIndexOfRemainingMs: Int = getColumnIndexOrThrow(_stmt, "remaining_ms")
        val _columnIndexOfAnchorElapsed: Int = getColumnIndexOrThrow(_stmt, "anchor_elapsed")
        val _columnIndexOfAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "anchor_boot")
        val _columnIndexOfTzAtStart: Int = getColumnIndexOrThrow(_stmt, "tz_at_start")
        val _columnIndexOfModeClientId: Int = getColumnIndexOrThrow(_stmt, "mode_client_id")
        val _columnIndexOfModeName: Int = getColumnIndexOrThrow(_stmt, "mode_name")
        val _columnIndexOfEndedAt: Int = getColumnIndexOrThrow(_stmt, "ended_at")
        val _columnIndexOfEndedReason: Int = getColumnIndexOrThrow(_stmt, "ended_reason")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        val _result: SessionEntity?
        if (_stmt.step()) {
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMandatory: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMandatory).toInt()
          _tmpMandatory = _tmp != 0
          val _tmpDurationSec: Int
          _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          val _tmpAllowedPackages: String
          _tmpAllowedPackages = _stmt.getText(_columnIndexOfAllowedPackages)
          val _tmpStartedAtServer: Long?
          if (_stmt.isNull(_columnIndexOfStartedAtServer)) {
            _tmpStartedAtServer = null
          } else {
            _tmpStartedAtServer = _stmt.getLong(_columnIndexOfStartedAtServer)
          }
          val _tmpEndsAtServer: Long?
          if (_stmt.isNull(_columnIndexOfEndsAtServer)) {
            _tmpEndsAtServer = null
          } else {
            _tmpEndsAtServer = _stmt.getLong(_columnIndexOfEndsAtServer)
          }
          val _tmpRemainingMs: Long
          _tmpRemainingMs = _stmt.getLong(_columnIndexOfRemainingMs)
          val _tmpAnchorElapsed: Long
          _tmpAnchorElapsed = _stmt.getLong(_columnIndexOfAnchorElapsed)
          val _tmpAnchorBoot: Int
          _tmpAnchorBoot = _stmt.getLong(_columnIndexOfAnchorBoot).toInt()
          val _tmpTzAtStart: String
          _tmpTzAtStart = _stmt.getText(_columnIndexOfTzAtStart)
          val _tmpModeClientId: String?
          if (_stmt.isNull(_columnIndexOfModeClientId)) {
            _tmpModeClientId = null
          } else {
            _tmpModeClientId = _stmt.getText(_columnIndexOfModeClientId)
          }
          val _tmpModeName: String?
          if (_stmt.isNull(_columnIndexOfModeName)) {
            _tmpModeName = null
          } else {
            _tmpModeName = _stmt.getText(_columnIndexOfModeName)
          }
          val _tmpEndedAt: Long?
          if (_stmt.isNull(_columnIndexOfEndedAt)) {
            _tmpEndedAt = null
          } else {
            _tmpEndedAt = _stmt.getLong(_columnIndexOfEndedAt)
          }
          val _tmpEndedReason: String?
          if (_stmt.isNull(_columnIndexOfEndedReason)) {
            _tmpEndedReason = null
          } else {
            _tmpEndedReason = _stmt.getText(_columnIndexOfEndedReason)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          _result = SessionEntity(_tmpClientId,_tmpServerId,_tmpType,_tmpMandatory,_tmpDurationSec,_tmpAllowedPackages,_tmpStartedAtServer,_tmpEndsAtServer,_tmpRemainingMs,_tmpAnchorElapsed,_tmpAnchorBoot,_tmpTzAtStart,_tmpModeClientId,_tmpModeName,_tmpEndedAt,_tmpEndedReason,_tmpSyncState)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit sessions, open or ended, with the largest anchor_elapsed first, and queries
   * again after every change to sessions.
   */
  public override fun observeHistory(limit: Int): Flow<List<SessionEntity>> {
    val _sql: String = "SELECT * FROM sessions ORDER BY anchor_elapsed DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit is bound as a number: 0 gives an empty list, and in SQLite a negative LIMIT means
        // no upper bound, so -1 returns every row.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "client_id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMandatory: Int = getColumnIndexOrThrow(_stmt, "mandatory")
        val _columnIndexOfDurationSec: Int = getColumnIndexOrThrow(_stmt, "duration_sec")
        val _columnIndexOfAllowedPackages: Int = getColumnIndexOrThrow(_stmt, "allowed_packages")
        val _columnIndexOfStartedAtServer: Int = getColumnIndexOrThrow(_stmt, "started_at_server")
        val _columnIndexOfEndsAtServer: Int = getColumnIndexOrThrow(_stmt, "ends_at_server")
        val _columnIndexOfRemainingMs: Int = getColumnIndexOrThrow(_stmt, "remaining_ms")
        val _columnIndexOfAnchorElapsed: Int = getColumnIndexOrThrow(_stmt, "anchor_elapsed")
        val _columnIndexOfAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "anchor_boot")
        val _columnIndexOfTzAtStart: Int = getColumnIndexOrThrow(_stmt, "tz_at_start")
        val _columnIndexOfModeClientId: Int = getColumnIndexOrThrow(_stmt, "mode_client_id")
        val _columnIndexOfModeName: Int = getColumnIndexOrThrow(_stmt, "mode_name")
        val _columnIndexOfEndedAt: Int = getColumnIndexOrThrow(_stmt, "ended_at")
        val _columnIndexOfEndedReason: Int = getColumnIndexOrThrow(_stmt, "ended_reason")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "sync_state")
        // Starts empty, so a table with no rows emits an empty list rather than null.
        val _result: MutableList<SessionEntity> = mutableListOf()
        // Each step advances one row; the loop ends when step returns false, after at most limit
        // rows.
        while (_stmt.step()) {
          val _item: SessionEntity
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMandatory: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMandatory).toInt()
          _tmpMandatory = _tmp != 0
          val _tmpDurationSec: Int
          _tmpDurationSec = _stmt.getLong(_columnIndexOfDurationSec).toInt()
          val _tmpAllowedPackages: String
          _tmpAllowedPackages = _stmt.getText(_columnIndexOfAllowedPackages)
          val _tmpStartedAtServer: Long?
          if (_stmt.isNull(_columnIndexOfStartedAtServer)) {
            _tmpStartedAtServer = null
          } else {
            _tmpStartedAtServer = _stmt.getLong(_columnIndexOfStartedAtServer)
          }
          val _tmpEndsAtServer: Long?
          if (_stmt.isNull(_columnIndexOfEndsAtServer)) {
            _tmpEndsAtServer = null
          } else {
            _tmpEndsAtServer = _stmt.getLong(_columnIndexOfEndsAtServer)
          }
          val _tmpRemainingMs: Long
          _tmpRemainingMs = _stmt.getLong(_columnIndexOfRemainingMs)
          val _tmpAnchorElapsed: Long
          _tmpAnchorElapsed = _stmt.getLong(_columnIndexOfAnchorElapsed)
          val _tmpAnchorBoot: Int
          _tmpAnchorBoot = _stmt.getLong(_columnIndexOfAnchorBoot).toInt()
          val _tmpTzAtStart: String
          _tmpTzAtStart = _stmt.getText(_columnIndexOfTzAtStart)
          val _tmpModeClientId: String?
          if (_stmt.isNull(_columnIndexOfModeClientId)) {
            _tmpModeClientId = null
          } else {
            _tmpModeClientId = _stmt.getText(_columnIndexOfModeClientId)
          }
          val _tmpModeName: String?
          if (_stmt.isNull(_columnIndexOfModeName)) {
            _tmpModeName = null
          } else {
            _tmpModeName = _stmt.getText(_columnIndexOfModeName)
          }
          val _tmpEndedAt: Long?
          if (_stmt.isNull(_columnIndexOfEndedAt)) {
            _tmpEndedAt = null
          } else {
            _tmpEndedAt = _stmt.getLong(_columnIndexOfEndedAt)
          }
          val _tmpEndedReason: String?
          if (_stmt.isNull(_columnIndexOfEndedReason)) {
            _tmpEndedReason = null
          } else {
            _tmpEndedReason = _stmt.getText(_columnIndexOfEndedReason)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          _item = SessionEntity(_tmpClientId,_tmpServerId,_tmpType,_tmpMandatory,_tmpDurationSec,_tmpAllowedPackages,_tmpStartedAtServer,_tmpEndsAtServer,_tmpRemainingMs,_tmpAnchorElapsed,_tmpAnchorBoot,_tmpTzAtStart,_tmpModeClientId,_tmpModeName,_tmpEndedAt,_tmpEndedReason,_tmpSyncState)
          // Rows are appended in query order, so index 0 holds the session with the largest
          // anchor_elapsed.
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Ends a session by setting only ended_at and ended_reason; afterwards open and observeOpen no
   * longer return it, because they select only rows with ended_at NULL.
   */
  public override suspend fun close(
    clientId: String,
    endedAt: Long,
    reason: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sessions SET ended_at = ?, ended_reason = ? WHERE client_id = ?"
    // use closes the statement when the block ends, whether step succeeds or throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The WHERE clause checks only client_id, so a session that already ended gets its ended_at
      // and ended_reason overwritten with these values.
      _stmt.bindLong(_argIndex, endedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, reason)
      _argIndex = 3
      _stmt.bindText(_argIndex, clientId)
      // step runs the UPDATE and its result is ignored, so an unknown clientId completes without
      // error and changes no row.
      _stmt.step()
    }
  }

  /**
   * Changes only the sync_state of the matching row and leaves the rest of the session as stored;
   * an unknown clientId changes nothing.
   */
  public override suspend fun markSyncState(clientId: String, state: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sessions SET sync_state = ? WHERE client_id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, state)
      _argIndex = 2
      _stmt.bindText(_argIndex, clientId)
      _stmt.step()
    }
  }

  /**
   * Deletes every session row inside one transaction; flows over sessions then query again, so
   * observeOpen emits null and observeHistory emits an empty list.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sessions"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every SessionEntity property maps straight to a TEXT or
     * INTEGER column through the binds and reads above, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Persists a record of each received command in commands_seen, keyed by its id, with the time it
 * arrived and its acknowledgement fields. Callers can look a record up, list those not yet in a
 * given state, change its ack fields and prune old rows. The two write adapters are built once in
 * init and reused by insertIfNew and upsert, while the other methods prepare their own SQL. Every
 * method goes through performSuspending, which runs writes as non-read-only transactions and reads
 * as read-only. Each prepared statement is closed in a finally block even when binding or stepping
 * throws.
 */
package com.obtalio.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obtalio.core.data.db.entity.CommandSeenEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL")
public class CommandSeenDao_Impl(
  __db: RoomDatabase,
) : CommandSeenDao {
  private val __db: RoomDatabase

  /**
   * Insert path for insertIfNew: INSERT OR IGNORE leaves a row whose id is already stored exactly
   * as it was instead of overwriting it.
   */
  private val __insertAdapterOfCommandSeenEntity: EntityInsertAdapter<CommandSeenEntity>

  private val __upsertAdapterOfCommandSeenEntity: EntityUpsertAdapter<CommandSeenEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCommandSeenEntity = object : EntityInsertAdapter<CommandSeenEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `commands_seen` (`id`,`type`,`received_at`,`ack_state`,`ack_status`,`ack_detail`) VALUES (?,?,?,?,?,?)"

      // Placeholders 1 to 6 follow the column list in the query text, so adding or reordering a
      // column means changing both together; the two nullable ack fields are bound as SQL NULL
      // rather than as text.
      protected override fun bind(statement: SQLiteStatement, entity: CommandSeenEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindLong(3, entity.receivedAt)
        statement.bindText(4, entity.ackState)
        val _tmpAckStatus: String? = entity.ackStatus
        if (_tmpAckStatus == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAckStatus)
        }
        val _tmpAckDetail: String? = entity.ackDetail
        if (_tmpAckDetail == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpAckDetail)
        }
      }
    }
    // The upsert adapter first tries the plain INSERT below, and when that fails on a unique-key
    // conflict Room's EntityUpsertAdapter runs the UPDATE instead, so the whole row, including
    // type and received_at, is replaced by the entity's values.
    this.__upsertAdapterOfCommandSeenEntity = EntityUpsertAdapter<CommandSeenEntity>(object : EntityInsertAdapter<CommandSeenEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `commands_seen` (`id`,`type`,`received_at`,`ack_state`,`ack_status`,`ack_detail`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CommandSeenEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindLong(3, entity.receivedAt)
        statement.bindText(4, entity.ackState)
        val _tmpAckStatus: String? = entity.ackStatus
        if (_tmpAckStatus == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAckStatus)
        }
        val _tmpAckDetail: String? = entity.ackDetail
        if (_tmpAckDetail == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpAckDetail)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<CommandSeenEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `commands_seen` SET `id` = ?,`type` = ?,`received_at` = ?,`ack_state` = ?,`ack_status` = ?,`ack_detail` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CommandSeenEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindLong(3, entity.receivedAt)
        statement.bindText(4, entity.ackState)
        val _tmpAckStatus: String? = entity.ackStatus
        if (_tmpAckStatus == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAckStatus)
        }
        val _tmpAckDetail: String? = entity.ackDetail
        if (_tmpAckDetail == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpAckDetail)
        }
        // Placeholder 7 is the WHERE key; since it holds the same id written to placeholder 1, the
        // update sets the id to its own value and touches only the matching row.
        statement.bindText(7, entity.id)
      }
    })
  }

  /**
   * Returns the new rowid when the id was not yet stored, and -1 when the IGNORE clause skipped
   * the insert, so -1 marks a command already seen.
   */
  public override suspend fun insertIfNew(command: CommandSeenEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCommandSeenEntity.insertAndReturnId(_connection, command)
  }

  public override suspend fun upsert(command: CommandSeenEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCommandSeenEntity.upsert(_connection, command)
  }

  /**
   * Yields the stored row for this id, or null when step() finds no row; columns are looked up by
   * name, so the column order of SELECT * does not matter, but a missing column throws.
   */
  public override suspend fun byId(id: String): CommandSeenEntity? {
    val _sql: String = "SELECT * FROM commands_seen WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "received_at")
        val _columnIndexOfAckState: Int = getColumnIndexOrThrow(_stmt, "ack_state")
        val _columnIndexOfAckStatus: Int = getColumnIndexOrThrow(_stmt, "ack_status")
        val _columnIndexOfAckDetail: Int = getColumnIndexOrThrow(_stmt, "ack_detail")
        val _result: CommandSeenEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpReceivedAt: Long
          _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
          val _tmpAckState: String
          _tmpAckState = _stmt.getText(_columnIndexOfAckState)
          val _tmpAckStatus: String?
          if (_stmt.isNull(_columnIndexOfAckStatus)) {
            _tmpAckStatus = null
          } else {
            _tmpAckStatus = _stmt.getText(_columnIndexOfAckStatus)
          }
          val _tmpAckDetail: String?
          if (_stmt.isNull(_columnIndexOfAckDetail)) {
            _tmpAckDetail = null
          } else {
            _tmpAckDetail = _stmt.getText(_columnIndexOfAckDetail)
          }
          _result = CommandSeenEntity(
              id = _tmpId,
              type = _tmpType,
              receivedAt = _tmpReceivedAt,
              ackState = _tmpAckState,
              ackStatus = _tmpAckStatus,
              ackDetail = _tmpAckDetail,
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

  /**
   * Lists every row whose ack_state differs from ackedState, oldest first; for example, with rows
   * received at 200 (state A), 50 (state B) and 100 (state A) and ackedState set to B, the result
   * holds the row from 100 and then the row from 200.
   */
  public override suspend fun unfinished(ackedState: String): List<CommandSeenEntity> {
    val _sql: String = "SELECT * FROM commands_seen WHERE ack_state != ? ORDER BY received_at ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ackedState)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "received_at")
        val _columnIndexOfAckState: Int = getColumnIndexOrThrow(_stmt, "ack_state")
        val _columnIndexOfAckStatus: Int = getColumnIndexOrThrow(_stmt, "ack_status")
        val _columnIndexOfAckDetail: Int = getColumnIndexOrThrow(_stmt, "ack_detail")
        val _result: MutableList<CommandSeenEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CommandSeenEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpReceivedAt: Long
          _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
          val _tmpAckState: String
          _tmpAckState = _stmt.getText(_columnIndexOfAckState)
          val _tmpAckStatus: String?
          if (_stmt.isNull(_columnIndexOfAckStatus)) {
            _tmpAckStatus = null
          } else {
            _tmpAckStatus = _stmt.getText(_columnIndexOfAckStatus)
          }
          val _tmpAckDetail: String?
          if (_stmt.isNull(_columnIndexOfAckDetail)) {
            _tmpAckDetail = null
          } else {
            _tmpAckDetail = _stmt.getText(_columnIndexOfAckDetail)
          }
          _item = CommandSeenEntity(
              id = _tmpId,
              type = _tmpType,
              receivedAt = _tmpReceivedAt,
              ackState = _tmpAckState,
              ackStatus = _tmpAckStatus,
              ackDetail = _tmpAckDetail,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets only the three ack columns of the row with this id and leaves type and received_at alone;
   * a null status or detail writes NULL and clears any earlier value, and an unknown id updates
   * nothing without raising an error.
   */
  public override suspend fun markAck(
    id: String,
    state: String,
    status: String?,
    detail: String?,
  ): Unit {
    val _sql: String = "UPDATE commands_seen SET ack_state = ?, ack_status = ?, ack_detail = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, state)
        _argIndex = 2
        if (status == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, status)
        }
        _argIndex = 3
        if (detail == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, detail)
        }
        _argIndex = 4
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes rows that are in ackedState and arrived strictly before the cutoff: with before =
   * 1000, an acked row received at 999 is deleted but one received at 1000 stays, and rows in any
   * other state stay at every age.
   */
  public override suspend fun deleteAckedBefore(ackedState: String, before: Long): Unit {
    val _sql: String = "DELETE FROM commands_seen WHERE ack_state = ? AND received_at < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ackedState)
        _argIndex = 2
        _stmt.bindLong(_argIndex, before)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the whole table with one statement inside a write transaction.
   */
  public override suspend fun clear(): Unit {
    val _sql: String = "DELETE FROM commands_seen"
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
   * No type converters are needed, because every column maps straight to text or a long.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

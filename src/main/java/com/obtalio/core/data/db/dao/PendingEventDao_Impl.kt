/*
 * Backs PendingEventDao with SQL on pending_events, a table read as a queue ordered by seq. insert
 * goes through a prepared insert adapter. Each other method prepares, binds, steps and closes a
 * single statement inside performSuspending; reads run read-only, and deletes run as write
 * transactions. oldest maps rows in ascending seq order into PendingEventEntity objects, and
 * deleteBySeqs and trimTo remove rows by their seq values.
 */
package com.obtalio.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obtalio.core.data.db.entity.PendingEventEntity

import kotlin.reflect.KClass

@Suppress("ktlint")
public class PendingEventDao_Impl(
  __db: RoomDatabase,
) : PendingEventDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPendingEventEntity: EntityInsertAdapter<PendingEventEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingEventEntity = object : EntityInsertAdapter<PendingEventEntity>() {
      // nullif turns a seq of 0 into NULL, which leaves the key to the database; a nonzero seq is
      // stored as given, and INSERT OR ABORT throws on a constraint conflict such as an existing
      // seq.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `pending_events` (`seq`,`type`,`at`,`detail`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PendingEventEntity) {
        statement.bindLong(1, entity.seq)
        statement.bindText(2, entity.type)
        // The entity's atMs field is stored in the column named at.
        statement.bindLong(3, entity.atMs)
        val _tmpDetail: String? = entity.detail
        if (_tmpDetail == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpDetail)
        }
      }
    }
  }

  /**
   * Wraps the single insert in a write transaction.
   */
  public override suspend fun insert(event: PendingEventEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPendingEventEntity.insert(_connection, event)
  }

  public override suspend fun oldest(limit: Int): List<PendingEventEntity> {
    val _sql: String = "SELECT * FROM pending_events ORDER BY seq ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAtMs: Int = getColumnIndexOrThrow(_stmt, "at")
        val _columnIndexOfDetail: Int = getColumnIndexOrThrow(_stmt, "detail")
        val _result: MutableList<PendingEventEntity> = mutableListOf()
        // Rows arrive lowest seq first, so the list is oldest-first and holds at most limit
        // entries; an empty table gives an empty list.
        while (_stmt.step()) {
          val _item: PendingEventEntity
          val _tmpSeq: Long
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpAtMs: Long
          _tmpAtMs = _stmt.getLong(_columnIndexOfAtMs)
          val _tmpDetail: String?
          if (_stmt.isNull(_columnIndexOfDetail)) {
            _tmpDetail = null
          } else {
            _tmpDetail = _stmt.getText(_columnIndexOfDetail)
          }
          _item = PendingEventEntity(_tmpSeq,_tmpType,_tmpAtMs,_tmpDetail)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM pending_events"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, so the 0 branch only covers a step that returns no row.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteBySeqs(seqs: List<Long>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM pending_events WHERE seq IN (")
    val _inputSize: Int = seqs.size
    // Appends one placeholder per seq, because a single placeholder cannot take a list; for
    // example, [4, 9] gives IN (?,?) and then binds 4 and 9.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in seqs) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun trimTo(keep: Int): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String =
        "DELETE FROM pending_events WHERE seq NOT IN (SELECT seq FROM pending_events ORDER BY seq DESC LIMIT ?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The subquery picks the keep highest seq values and deletes everything else. For example,
      // seqs 1 to 10 with keep 3 leave 8, 9 and 10. A keep of 0 deletes every row, and a negative
      // keep means no limit in SQLite, so nothing is deleted.
      _stmt.bindLong(_argIndex, keep.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the queue in one write transaction.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_events"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No fields need a type converter; each is bound as a long or text value.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

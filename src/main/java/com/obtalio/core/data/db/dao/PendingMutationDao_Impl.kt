/*
 * Keeps a queue of pending mutations in the pending_mutations table, each row keyed by seq and
 * carrying a kind, payload, client id, attempt count, last error and creation time. Writes go
 * through performSuspending on a writable connection inside a transaction. oldest and byClientId
 * use a read-only connection without one. Reads resolve column positions by name and rebuild each
 * row into a PendingMutationEntity, turning SQL NULL in last_error into null. observeDepth exposes
 * the row count as a Flow that re-queries whenever the table is written, so every write here shows
 * up in it.
 */
package com.obtalio.core.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obtalio.core.data.db.entity.PendingMutationEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Each statement prepared here is closed in a finally block, so a failed bind or step does not
 * leave it open on the borrowed connection.
 */
@Suppress("KotlinRedundantDiagnosticSuppress", "LocalVariableName")
public class PendingMutationDao_Impl(
  __db: RoomDatabase,
) : PendingMutationDao {
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  private val __insertAdapterOfPendingMutationEntity: EntityInsertAdapter<PendingMutationEntity> = object : EntityInsertAdapter<PendingMutationEntity>() {
    // nullif(?, 0) turns a seq of 0 into NULL, so an entity carrying seq 0 is inserted without
    // supplying its own key value. Any other seq is written as given. OR ABORT makes a clash with
    // an existing row fail with an error instead of replacing it.
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `pending_mutations` (`seq`,`kind`,`payload`,`client_id`,`attempts`,`last_error`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PendingMutationEntity) {
      statement.bindLong(1, entity.seq)
      statement.bindText(2, entity.kind)
      statement.bindText(3, entity.payload)
      statement.bindText(4, entity.clientId)
      statement.bindLong(5, entity.attempts.toLong())
      // last_error is the only nullable column, so it alone needs an explicit bindNull branch.
      val _tmpLastError: String? = entity.lastError
      if (_tmpLastError == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpLastError)
      }
      statement.bindLong(7, entity.createdAt)
    }
  }

  public override suspend fun insert(
    mutation: PendingMutationEntity,
  ): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfPendingMutationEntity.insertAndReturnId(_connection, mutation)
    _result
  }

  /**
   * Returns up to limit rows with the lowest seq first. A limit of 0 yields an empty list, and
   * SQLite treats a negative LIMIT as no limit, returning every row.
   */
  public override suspend fun oldest(limit: Int): List<PendingMutationEntity> {
    val _sql: String = "SELECT * FROM pending_mutations ORDER BY seq ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once, before the loop, so SELECT * stays correct
        // whatever order the table declares its columns in. A missing column throws before any row
        // is read.
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "client_id")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "last_error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<PendingMutationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingMutationEntity
          val _tmpSeq: Long
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PendingMutationEntity(_tmpSeq,_tmpKind,_tmpPayload,_tmpClientId,_tmpAttempts,_tmpLastError,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Re-runs the count whenever pending_mutations is written, for example after insert, deleteBySeq
   * or clear. recordFailure also triggers a re-query even though it leaves the count unchanged.
   */
  public override fun observeDepth(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM pending_mutations"
    return createFlow(__db, false, arrayOf("pending_mutations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields exactly one row, so the 0 branch only covers a statement that produces
        // none.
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

  /**
   * Matches on both clientId and kind. With no match it returns null; with several matches LIMIT 1
   * picks one, and without ORDER BY which one is not fixed.
   */
  public override suspend fun byClientId(clientId: String, kind: String): PendingMutationEntity? {
    val _sql: String = "SELECT * FROM pending_mutations WHERE client_id = ? AND kind = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, clientId)
        _argIndex = 2
        _stmt.bindText(_argIndex, kind)
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "client_id")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "last_error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: PendingMutationEntity?
        if (_stmt.step()) {
          val _tmpSeq: Long
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = PendingMutationEntity(_tmpSeq,_tmpKind,_tmpPayload,_tmpClientId,_tmpAttempts,_tmpLastError,_tmpCreatedAt)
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
   * An unknown seq deletes nothing and raises no error.
   */
  public override suspend fun deleteBySeq(seq: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_mutations WHERE seq = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, seq)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Adds one to attempts and overwrites last_error, so passing null clears the previous text. For
   * example, a row with attempts 2 and last_error "timeout" becomes attempts 3 with NULL after
   * recordFailure(seq, null). An unknown seq changes nothing.
   */
  public override suspend fun recordFailure(
    seq: Long,
    error: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_mutations SET attempts = attempts + 1, last_error = ? WHERE seq = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (error == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, error)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, seq)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every queued row in one statement, after which observeDepth emits 0.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_mutations"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converters are needed because every column maps to a Long, Int or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

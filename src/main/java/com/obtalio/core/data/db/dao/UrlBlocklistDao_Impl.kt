/*
 * Implements the URL blocklist DAO on Room, mapping UrlBlocklistEntity to url_blocklist rows with
 * domain and rule_id columns. upsertAll and clear each run through performSuspending as a write
 * inside a transaction, and upsertAll reuses one upsert adapter built in init. observeAll builds a
 * Flow with createFlow that re-runs its SELECT whenever url_blocklist is invalidated, so changes
 * from upsertAll or clear reach collectors as a fresh full list.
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

import com.obtalio.core.data.db.entity.UrlBlocklistEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL_OF_OPEN_MODIFIER")
public class UrlBlocklistDao_Impl(
  __db: RoomDatabase,
) : UrlBlocklistDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfUrlBlocklistEntity: EntityUpsertAdapter<UrlBlocklistEntity>

  init {
    this.__db = __db
    // The adapter tries the INSERT for each entity and runs the UPDATE on a key conflict, so if an
    // existing row has domain "d1" and rule "r1", upserting "d1" with a null ruleId sets rule_id
    // to NULL.
    this.__upsertAdapterOfUrlBlocklistEntity = EntityUpsertAdapter<UrlBlocklistEntity>(object : EntityInsertAdapter<UrlBlocklistEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `url_blocklist` (`domain`,`rule_id`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UrlBlocklistEntity) {
        statement.bindText(1, entity.domain)
        val _tmpRuleId: String? = entity.ruleId
        if (_tmpRuleId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpRuleId)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<UrlBlocklistEntity>() {
      protected override fun createQuery(): String = "UPDATE `url_blocklist` SET `domain` = ?,`rule_id` = ? WHERE `domain` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UrlBlocklistEntity) {
        statement.bindText(1, entity.domain)
        val _tmpRuleId: String? = entity.ruleId
        if (_tmpRuleId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpRuleId)
        }
        // The third placeholder is the WHERE key, so the UPDATE matches by domain and rewriting
        // domain leaves it unchanged.
        statement.bindText(3, entity.domain)
      }
    })
  }

  public override suspend fun upsertAll(entries: List<UrlBlocklistEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfUrlBlocklistEntity.upsert(_connection, entries)
  }

  public override fun observeAll(): Flow<List<UrlBlocklistEntity>> {
    val _sql: String = "SELECT * FROM url_blocklist"
    // createFlow runs the query outside a transaction and again on each invalidation of
    // url_blocklist; the finally block closes the statement even if reading a row throws.
    return createFlow(__db, false, arrayOf("url_blocklist")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_stmt, "domain")
        val _columnIndexOfRuleId: Int = getColumnIndexOrThrow(_stmt, "rule_id")
        val _result: MutableList<UrlBlocklistEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UrlBlocklistEntity
          val _tmpDomain: String
          _tmpDomain = _stmt.getText(_columnIndexOfDomain)
          val _tmpRuleId: String?
          if (_stmt.isNull(_columnIndexOfRuleId)) {
            _tmpRuleId = null
          } else {
            _tmpRuleId = _stmt.getText(_columnIndexOfRuleId)
          }
          _item = UrlBlocklistEntity(_tmpDomain,_tmpRuleId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM url_blocklist"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

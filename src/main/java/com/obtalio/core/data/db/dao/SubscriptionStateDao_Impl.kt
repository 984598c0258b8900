package com.obtalio.core.data.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obtalio.core.data.db.entity.SubscriptionStateEntity

import javax.`annotation`.processing.Generated

import kotlin.collections.emptyList
import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
class SubscriptionStateDao_Impl(
  __db: RoomDatabase,
) : SubscriptionStateDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfSubscriptionStateEntity:
      EntityUpsertAdapter<SubscriptionStateEntity>
init {
    this.__db = __db
    this.__upsertAdapterOfSubscriptionStateEntity = EntityUpsertAdapter<SubscriptionStateEntity>(object : EntityInsertAdapter<SubscriptionStateEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `subscription_state` (`id`,`state`,`message`,`plan`,`started_at`,`expires_at`,`grace_ends_at`,`days_left`,`lifetime`,`warn_from`,`interval_hours`,`reminders_until`,`next_transition_at`,`received_at_server`,`received_at_elapsed`,`received_boot`,`last_fired_k`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SubscriptionStateEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.state)
        val _tmpMessage: String? = entity.message
        if (_tmpMessage == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpMessage)
        }
        val _tmpPlan: String? = entity.plan
        if (_tmpPlan == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPlan)
        }
        val _tmpStartedAt: Long? = entity.startedAt
        if (_tmpStartedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpStartedAt)
        }
        val _tmpExpiresAt: Long? = entity.expiresAt
        if (_tmpExpiresAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpExpiresAt)
        }
        val _tmpGraceEndsAt: Long? = entity.graceEndsAt
        if (_tmpGraceEndsAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpGraceEndsAt)
        }
        val _tmpDaysLeft: Int? = entity.daysLeft
        if (_tmpDaysLeft == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpDaysLeft.toLong())
        }
        val _tmp: Int = if (entity.lifetime) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpWarnFrom: Long? = entity.warnFrom
        if (_tmpWarnFrom == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpWarnFrom)
        }
        statement.bindLong(11, entity.intervalHours.toLong())
        val _tmpRemindersUntil: Long? = entity.remindersUntil
        if (_tmpRemindersUntil == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRemindersUntil)
        }
        val _tmpNextTransitionAt: Long? = entity.nextTransitionAt
        if (_tmpNextTransitionAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpNextTransitionAt)
        }
        statement.bindLong(14, entity.receivedAtServer)
        statement.bindLong(15, entity.receivedAtElapsed)
        statement.bindLong(16, entity.receivedBoot.toLong())
        val _tmpLastFiredK: Int? = entity.lastFiredK
        if (_tmpLastFiredK == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpLastFiredK.toLong())
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<SubscriptionStateEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `subscription_state` SET `id` = ?,`state` = ?,`message` = ?,`plan` = ?,`started_at` = ?,`expires_at` = ?,`grace_ends_at` = ?,`days_left` = ?,`lifetime` = ?,`warn_from` = ?,`interval_hours` = ?,`reminders_until` = ?,`next_transition_at` = ?,`received_at_server` = ?,`received_at_elapsed` = ?,`received_boot` = ?,`last_fired_k` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SubscriptionStateEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.state)
        val _tmpMessage: String? = entity.message
        if (_tmpMessage == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpMessage)
        }
        val _tmpPlan: String? = entity.plan
        if (_tmpPlan == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPlan)
        }
        val _tmpStartedAt: Long? = entity.startedAt
        if (_tmpStartedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpStartedAt)
        }
        val _tmpExpiresAt: Long? = entity.expiresAt
        if (_tmpExpiresAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpExpiresAt)
        }
        val _tmpGraceEndsAt: Long? = entity.graceEndsAt
        if (_tmpGraceEndsAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpGraceEndsAt)
        }
        val _tmpDaysLeft: Int? = entity.daysLeft
        if (_tmpDaysLeft == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpDaysLeft.toLong())
        }
        val _tmp: Int = if (entity.lifetime) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpWarnFrom: Long? = entity.warnFrom
        if (_tmpWarnFrom == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpWarnFrom)
        }
        statement.bindLong(11, entity.intervalHours.toLong())
        val _tmpRemindersUntil: Long? = entity.remindersUntil
        if (_tmpRemindersUntil == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRemindersUntil)
        }
        val _tmpNextTransitionAt: Long? = entity.nextTransitionAt
        if (_tmpNextTransitionAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpNextTransitionAt)
        }
        statement.bindLong(14, entity.receivedAtServer)
        statement.bindLong(15, entity.receivedAtElapsed)
        statement.bindLong(16, entity.receivedBoot.toLong())
        val _tmpLastFiredK: Int? = entity.lastFiredK
        if (_tmpLastFiredK == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpLastFiredK.toLong())
        }
        statement.bindLong(18, entity.id.toLong())
      }
    })
  }


  public override suspend fun upsert(state: SubscriptionStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSubscriptionStateEntity.upsert(_connection, state)
  }

  public override fun observe(id: Int): Flow<SubscriptionStateEntity?> {
    val _sql: String = "SELECT * FROM subscription_state WHERE id = ?"
    return createFlow(__db, false, arrayOf("subscription_state")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfPlan: Int = getColumnIndexOrThrow(_stmt, "plan")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfGraceEndsAt: Int = getColumnIndexOrThrow(_stmt, "grace_ends_at")
        val _columnIndexOfDaysLeft: Int = getColumnIndexOrThrow(_stmt, "days_left")
        val _columnIndexOfLifetime: Int = getColumnIndexOrThrow(_stmt, "lifetime")
        val _columnIndexOfWarnFrom: Int = getColumnIndexOrThrow(_stmt, "warn_from")
        val _columnIndexOfIntervalHours: Int = getColumnIndexOrThrow(_stmt, "interval_hours")
        val _columnIndexOfRemindersUntil: Int = getColumnIndexOrThrow(_stmt, "reminders_until")
        val _columnIndexOfNextTransitionAt: Int = getColumnIndexOrThrow(_stmt, "next_transition_at")
        val _columnIndexOfReceivedAtServer: Int = getColumnIndexOrThrow(_stmt, "received_at_server")
        val _columnIndexOfReceivedAtElapsed: Int = getColumnIndexOrThrow(_stmt, "received_at_elapsed")
        val _columnIndexOfReceivedBoot: Int = getColumnIndexOrThrow(_stmt, "received_boot")
        val _columnIndexOfLastFiredK: Int = getColumnIndexOrThrow(_stmt, "last_fired_k")
        val _result: SubscriptionStateEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpMessage: String?
          if (_stmt.isNull(_columnIndexOfMessage)) {
            _tmpMessage = null
          } else {
            _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          }
          val _tmpPlan: String?
          if (_stmt.isNull(_columnIndexOfPlan)) {
            _tmpPlan = null
          } else {
            _tmpPlan = _stmt.getText(_columnIndexOfPlan)
          }
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpGraceEndsAt: Long?
          if (_stmt.isNull(_columnIndexOfGraceEndsAt)) {
            _tmpGraceEndsAt = null
          } else {
            _tmpGraceEndsAt = _stmt.getLong(_columnIndexOfGraceEndsAt)
          }
          val _tmpDaysLeft: Int?
          if (_stmt.isNull(_columnIndexOfDaysLeft)) {
            _tmpDaysLeft = null
          } else {
            _tmpDaysLeft = _stmt.getLong(_columnIndexOfDaysLeft).toInt()
          }
          val _tmpLifetime: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLifetime).toInt()
          _tmpLifetime = _tmp != 0
          val _tmpWarnFrom: Long?
          if (_stmt.isNull(_columnIndexOfWarnFrom)) {
            _tmpWarnFrom = null
          } else {
            _tmpWarnFrom = _stmt.getLong(_columnIndexOfWarnFrom)
          }
          val _tmpIntervalHours: Int
          _tmpIntervalHours = _stmt.getLong(_columnIndexOfIntervalHours).toInt()
          val _tmpRemindersUntil: Long?
          if (_stmt.isNull(_columnIndexOfRemindersUntil)) {
            _tmpRemindersUntil = null
          } else {
            _tmpRemindersUntil = _stmt.getLong(_columnIndexOfRemindersUntil)
          }
          val _tmpNextTransitionAt: Long?
          if (_stmt.isNull(_columnIndexOfNextTransitionAt)) {
            _tmpNextTransitionAt = null
          } else {
            _tmpNextTransitionAt = _stmt.getLong(_columnIndexOfNextTransitionAt)
          }
          val _tmpReceivedAtServer: Long
          _tmpReceivedAtServer = _stmt.getLong(_columnIndexOfReceivedAtServer)
          val _tmpReceivedAtElapsed: Long
          _tmpReceivedAtElapsed = _stmt.getLong(_columnIndexOfReceivedAtElapsed)
          val _tmpReceivedBoot: Int
          _tmpReceivedBoot = _stmt.getLong(_columnIndexOfReceivedBoot).toInt()
          val _tmpLastFiredK: Int?
          if (_stmt.isNull(_columnIndexOfLastFiredK)) {
            _tmpLastFiredK = null
          } else {
            _tmpLastFiredK = _stmt.getLong(_columnIndexOfLastFiredK).toInt()
          }
          _result = SubscriptionStateEntity(_tmpId,_tmpState,_tmpMessage,_tmpPlan,_tmpStartedAt,_tmpExpiresAt,_tmpGraceEndsAt,_tmpDaysLeft,_tmpLifetime,_tmpWarnFrom,_tmpIntervalHours,_tmpRemindersUntil,_tmpNextTransitionAt,_tmpReceivedAtServer,_tmpReceivedAtElapsed,_tmpReceivedBoot,_tmpLastFiredK)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun current(id: Int): SubscriptionStateEntity? {
    val _sql: String = "SELECT * FROM subscription_state WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfPlan: Int = getColumnIndexOrThrow(_stmt, "plan")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "started_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfGraceEndsAt: Int = getColumnIndexOrThrow(_stmt, "grace_ends_at")
        val _columnIndexOfDaysLeft: Int = getColumnIndexOrThrow(_stmt, "days_left")
        val _columnIndexOfLifetime: Int = getColumnIndexOrThrow(_stmt, "lifetime")
        val _columnIndexOfWarnFrom: Int = getColumnIndexOrThrow(_stmt, "warn_from")
        val _columnIndexOfIntervalHours: Int = getColumnIndexOrThrow(_stmt, "interval_hours")
        val _columnIndexOfRemindersUntil: Int = getColumnIndexOrThrow(_stmt, "reminders_until")
        val _columnIndexOfNextTransitionAt: Int = getColumnIndexOrThrow(_stmt, "next_transition_at")
        val _columnIndexOfReceivedAtServer: Int = getColumnIndexOrThrow(_stmt, "received_at_server")
        val _columnIndexOfReceivedAtElapsed: Int = getColumnIndexOrThrow(_stmt, "received_at_elapsed")
        val _columnIndexOfReceivedBoot: Int = getColumnIndexOrThrow(_stmt, "received_boot")
        val _columnIndexOfLastFiredK: Int = getColumnIndexOrThrow(_stmt, "last_fired_k")
        val _result: SubscriptionStateEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpMessage: String?
          if (_stmt.isNull(_columnIndexOfMessage)) {
            _tmpMessage = null
          } else {
            _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          }
          val _tmpPlan: String?
          if (_stmt.isNull(_columnIndexOfPlan)) {
            _tmpPlan = null
          } else {
            _tmpPlan = _stmt.getText(_columnIndexOfPlan)
          }
          val _tmpStartedAt: Long?
          if (_stmt.isNull(_columnIndexOfStartedAt)) {
            _tmpStartedAt = null
          } else {
            _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          }
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpGraceEndsAt: Long?
          if (_stmt.isNull(_columnIndexOfGraceEndsAt)) {
            _tmpGraceEndsAt = null
          } else {
            _tmpGraceEndsAt = _stmt.getLong(_columnIndexOfGraceEndsAt)
          }
          val _tmpDaysLeft: Int?
          if (_stmt.isNull(_columnIndexOfDaysLeft)) {
            _tmpDaysLeft = null
          } else {
            _tmpDaysLeft = _stmt.getLong(_columnIndexOfDaysLeft).toInt()
          }
          val _tmpLifetime: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLifetime).toInt()
          _tmpLifetime = _tmp != 0
          val _tmpWarnFrom: Long?
          if (_stmt.isNull(_columnIndexOfWarnFrom)) {
            _tmpWarnFrom = null
          } else {
            _tmpWarnFrom = _stmt.getLong(_columnIndexOfWarnFrom)
          }
          val _tmpIntervalHours: Int
          _tmpIntervalHours = _stmt.getLong(_columnIndexOfIntervalHours).toInt()
          val _tmpRemindersUntil: Long?
          if (_stmt.isNull(_columnIndexOfRemindersUntil)) {
            _tmpRemindersUntil = null
          } else {
            _tmpRemindersUntil = _stmt.getLong(_columnIndexOfRemindersUntil)
          }
          val _tmpNextTransitionAt: Long?
          if (_stmt.isNull(_columnIndexOfNextTransitionAt)) {
            _tmpNextTransitionAt = null
          } else {
            _tmpNextTransitionAt = _stmt.getLong(_columnIndexOfNextTransitionAt)
          }
          val _tmpReceivedAtServer: Long
          _tmpReceivedAtServer = _stmt.getLong(_columnIndexOfReceivedAtServer)
          val _tmpReceivedAtElapsed: Long
          _tmpReceivedAtElapsed = _stmt.getLong(_columnIndexOfReceivedAtElapsed)
          val _tmpReceivedBoot: Int
          _tmpReceivedBoot = _stmt.getLong(_columnIndexOfReceivedBoot).toInt()
          val _tmpLastFiredK: Int?
          if (_stmt.isNull(_columnIndexOfLastFiredK)) {
            _tmpLastFiredK = null
          } else {
            _tmpLastFiredK = _stmt.getLong(_columnIndexOfLastFiredK).toInt()
          }
          _result = SubscriptionStateEntity(_tmpId,_tmpState,_tmpMessage,_tmpPlan,_tmpStartedAt,_tmpExpiresAt,_tmpGraceEndsAt,_tmpDaysLeft,_tmpLifetime,_tmpWarnFrom,_tmpIntervalHours,_tmpRemindersUntil,_tmpNextTransitionAt,_tmpReceivedAtServer,_tmpReceivedAtElapsed,_tmpReceivedBoot,_tmpLastFiredK)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setLastFiredK(id: Int, k: Int?) {
    val _sql: String = "UPDATE subscription_state SET last_fired_k = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (k == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, k.toLong())
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setState(id: Int, state: String) {
    val _sql: String = "UPDATE subscription_state SET state = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, state)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    val _sql: String = "DELETE FROM subscription_state"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

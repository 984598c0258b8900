/*
 * Stores and reads child_policy rows for ChildPolicyDao through Room's SQLite connection API.
 * Writes go through upsert. Upsert hands the row to a single insert adapter built in init, and
 * that adapter binds the entity's 27 fields by position into an INSERT OR REPLACE statement. Reads
 * come in two forms that share the same query and column mapping. observe returns a Flow that
 * re-queries whenever the child_policy table changes, and current runs the query once in a
 * suspending call. Both readers return null when no row has the requested id, and each closes its
 * prepared statement before returning.
 */
package com.obtalio.children.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ClassName", "REDUNDANT_PROJECTION", "FunctionName", "NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier", "RedundantUnitReturnType", "PARAMETER_NAME_CHANGED_ON_OVERRIDE", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER")
public class ChildPolicyDao_Impl(
  __db: RoomDatabase,
) : ChildPolicyDao {
  /**
   * The database that every statement here runs against. It is set once in init and shared by
   * upsert, observe and current.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused on every upsert. It holds both the insert SQL and the mapping of entity
   * fields to that SQL's placeholders.
   */
  private val __insertAdapterOfChildPolicyEntity: EntityInsertAdapter<ChildPolicyEntity>
  /**
   * The constructor parameter has the same name as the property, so this.__db is needed to reach
   * the property rather than the parameter.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfChildPolicyEntity = object : EntityInsertAdapter<ChildPolicyEntity>() {
      // With INSERT OR REPLACE, a new row that conflicts with an existing one on a primary-key or
      // unique constraint makes SQLite delete the old row and insert this one. Every column is
      // therefore overwritten rather than merged. The 27 placeholders are filled by position, so
      // this column list must stay in the same order as the bind indices below.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `child_policy` (`id`,`state`,`mode`,`message`,`expires_at`,`allowed`,`blocked`,`hidden`,`limits`,`study_enabled`,`study_start_min`,`study_end_min`,`study_apps`,`sleep_enabled`,`sleep_start_min`,`sleep_end_min`,`sleep_apps`,`custom_modes`,`strict_lock_until_server`,`strict_remaining_ms`,`strict_anchor_elapsed`,`strict_anchor_boot`,`url_blocklist`,`url_allowlist`,`user_can_manage_modes`,`supervisor_present`,`received_at_server`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds each placeholder by its 1-based index. For example, limitsJson goes to index 9
      // because limits is the ninth column named in createQuery. Nullable fields bind SQL NULL
      // when absent, and Boolean fields are stored as integers.
      protected override fun bind(statement: SQLiteStatement, entity: ChildPolicyEntity) {
        // The Int id is widened to Long because integer binding takes Long; both readers narrow it
        // back with toInt.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.state)
        statement.bindText(3, entity.mode)
        val _tmpMessage: String? = entity.message
        // A null message is bound as SQL NULL rather than as text, so the readers' isNull check
        // gives back null.
        if (_tmpMessage == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpMessage)
        }
        val _tmpExpired_at: Long? = entity.expiresAt
        if (_tmpExpired_at == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpExpired_at)
        }
        statement.bindText(6, entity.allowedJson)
        // The property retiredBlockedJson is stored under the column named blocked, and both
        // readers map that column back to the same property.
        statement.bindText(7, entity.retiredBlockedJson)
        statement.bindText(8, entity.hiddenJson)
        statement.bindText(9, entity.limitsJson)
        // true is stored as 1 and false as 0. The readers treat any nonzero value as true, so a
        // stored 2 would also read as true.
        val _tmp: Int = if (entity.studyEnabled) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmpStudyStartMin: Int? = entity.studyStartMin
        if (_tmpStudyStartMin == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpStudyStartMin.toLong())
        }
        val _tmpStudyEndMin: Int? = entity.studyEndMin
        if (_tmpStudyEndMin == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpStudyEndMin.toLong())
        }
        statement.bindText(13, entity.studyAppsJson)
        val _tmp_1: Int = if (entity.sleepEnabled) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        val _tmpSleepStartMin: Int? = entity.sleepStartMin
        if (_tmpSleepStartMin == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpSleepStartMin.toLong())
        }
        val _tmpSleepEndMin: Int? = entity.sleepEndMin
        if (_tmpSleepEndMin == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpSleepEndMin.toLong())
        }
        statement.bindText(17, entity.sleepAppsJson)
        statement.bindText(18, entity.customModesJson)
        val _tmpStrict_lock_until_server: Long? = entity.strictLockUntilServer
        if (_tmpStrict_lock_until_server == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpStrict_lock_until_server)
        }
        val _tmpStrict_remaining_ms: Long? = entity.strictRemainingMs
        if (_tmpStrict_remaining_ms == null) {
          statement.bindNull(20)
        } else {
          statement.bindLong(20, _tmpStrict_remaining_ms)
        }
        val _tmpStrict_anchor_elapsed: Long? = entity.strictAnchorElapsed
        if (_tmpStrict_anchor_elapsed == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmpStrict_anchor_elapsed)
        }
        // strictAnchorBoot is an Int? and is widened to Long here, unlike the three strict fields
        // before it, which are already Long?.
        val _tmpStrict_anchor_boot: Int? = entity.strictAnchorBoot
        if (_tmpStrict_anchor_boot == null) {
          statement.bindNull(22)
        } else {
          statement.bindLong(22, _tmpStrict_anchor_boot.toLong())
        }
        statement.bindText(23, entity.urlBlocklistJson)
        statement.bindText(24, entity.urlAllowlistJson)
        val _tmp_2: Int = if (entity.userCanManageModes) 1 else 0
        statement.bindLong(25, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.supervisorPresent) 1 else 0
        statement.bindLong(26, _tmp_3.toLong())
        // receivedAtServer is a non-null Long, so it is bound directly with no null branch.
        statement.bindLong(27, entity.receivedAtServer)
      }
    }
  }

  /**
   * Runs the adapter on a writable connection inside a transaction (read-only false,
   * in-transaction true), so the insert completes as a whole or not at all. The caller suspends
   * until the write has finished.
   */
  public override suspend fun upsert(row: ChildPolicyEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfChildPolicyEntity.insert(_connection, row)
  }

  /**
   * Emits the row for id, or null when none exists. Room's invalidation tracking re-runs the query
   * each time the child_policy table named below changes, including changes made by upsert. The
   * query runs without an explicit transaction.
   */
  public override fun observe(id: Int): Flow<ChildPolicyEntity?> {
    // LIMIT 1 together with the single step below means at most one row is read.
    val _sql: String = "SELECT * FROM child_policy WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("child_policy")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only placeholder is the id, bound as a Long.
        _stmt.bindLong(_argIndex, id.toLong())
        // Columns are found by name in the SELECT * result, so their physical order in the table
        // does not matter. A missing column throws here instead of silently reading the wrong
        // index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfAllowedJson: Int = getColumnIndexOrThrow(_stmt, "allowed")
        val _columnIndexOfRetiredBlockedJson: Int = getColumnIndexOrThrow(_stmt, "blocked")
        val _columnIndexOfHiddenJson: Int = getColumnIndexOrThrow(_stmt, "hidden")
        val _columnIndexOfLimitsJson: Int = getColumnIndexOrThrow(_stmt, "limits")
        val _columnIndexOfStudyEnabled: Int = getColumnIndexOrThrow(_stmt, "study_enabled")
        val _columnIndexOfStudyStartMin: Int = getColumnIndexOrThrow(_stmt, "study_start_min")
        val _columnIndexOfStudyEndMin: Int = getColumnIndexOrThrow(_stmt, "study_end_min")
        val _columnIndexOfStudyAppsJson: Int = getColumnIndexOrThrow(_stmt, "study_apps")
        val _columnIndexOfSleepEnabled: Int = getColumnIndexOrThrow(_stmt, "sleep_enabled")
        val _columnIndexOfSleepStartMin: Int = getColumnIndexOrThrow(_stmt, "sleep_start_min")
        val _columnIndexOfSleepEndMin: Int = getColumnIndexOrThrow(_stmt, "sleep_end_min")
        val _columnIndexOfSleepAppsJson: Int = getColumnIndexOrThrow(_stmt, "sleep_apps")
        val _columnIndexOfCustomModesJson: Int = getColumnIndexOrThrow(_stmt, "custom_modes")
        val _columnIndexOfStrictLockUntilServer: Int = getColumnIndexOrThrow(_stmt,
            "strict_lock_until_server")
        val _columnIndexOfStrictRemainingMs: Int = getColumnIndexOrThrow(_stmt, "strict_remaining_ms")
        val _columnIndexOfStrictAnchorElapsed: Int = getColumnIndexOrThrow(_stmt,
            "strict_anchor_elapsed")
        val _columnIndexOfStrictAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "strict_anchor_boot")
        val _columnIndexOfUrlBlocklistJson: Int = getColumnIndexOrThrow(_stmt, "url_blocklist")
        val _columnIndexOfUrlAllowlistJson: Int = getColumnIndexOrThrow(_stmt, "url_allowlist")
        val _columnIndexOfUserCanManageModes: Int = getColumnIndexOrThrow(_stmt,
            "user_can_manage_modes")
        val _columnIndexOfSupervisorPresent: Int = getColumnIndexOrThrow(_stmt, "supervisor_present")
        val _columnIndexOfReceivedAtServer: Int = getColumnIndexOrThrow(_stmt, "received_at_server")
        val _result: ChildPolicyEntity?
        if (_stmt.step()) {
          // Non-null text columns are read without an isNull check, while each nullable column
          // checks isNull first. Integer columns narrowed with toInt keep only the low 32 bits, so
          // a stored 4294967297 reads back as 1.
          _result = ChildPolicyEntity(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            state = _stmt.getText(_columnIndexOfState),
            mode = _stmt.getText(_columnIndexOfMode),
            message = if (_stmt.isNull(_columnIndexOfMessage)) null else _stmt.getText(_columnIndexOfMessage),
            expiresAt = if (_stmt.isNull(_columnIndexOfExpiresAt)) null else _stmt.getLong(_columnIndexOfExpiresAt),
            allowedJson = _stmt.getText(_columnIndexOfAllowedJson),
            retiredBlockedJson = _stmt.getText(_columnIndexOfRetiredBlockedJson),
            hiddenJson = _stmt.getText(_columnIndexOfHiddenJson),
            limitsJson = _stmt.getText(_columnIndexOfLimitsJson),
            studyEnabled = _stmt.getLong(_columnIndexOfStudyEnabled).toInt() != 0,
            studyStartMin = if (_stmt.isNull(_columnIndexOfStudyStartMin)) null else _stmt.getLong(_columnIndexOfStudyStartMin).toInt(),
            studyEndMin = if (_stmt.isNull(_columnIndexOfStudyEndMin)) null else _stmt.getLong(_columnIndexOfStudyEndMin).toInt(),
            studyAppsJson = _stmt.getText(_columnIndexOfStudyAppsJson),
            sleepEnabled = _stmt.getLong(_columnIndexOfSleepEnabled).toInt() != 0,
            sleepStartMin = if (_stmt.isNull(_columnIndexOfSleepStartMin)) null else _stmt.getLong(_columnIndexOfSleepStartMin).toInt(),
            sleepEndMin = if (_stmt.isNull(_columnIndexOfSleepEndMin)) null else _stmt.getLong(_columnIndexOfSleepEndMin).toInt(),
            sleepAppsJson = _stmt.getText(_columnIndexOfSleepAppsJson),
            customModesJson = _stmt.getText(_columnIndexOfCustomModesJson),
            strictLockUntilServer = if (_stmt.isNull(_columnIndexOfStrictLockUntilServer)) null else _stmt.getLong(_columnIndexOfStrictLockUntilServer),
            strictRemainingMs = if (_stmt.isNull(_columnIndexOfStrictRemainingMs)) null else _stmt.getLong(_columnIndexOfStrictRemainingMs),
            strictAnchorElapsed = if (_stmt.isNull(_columnIndexOfStrictAnchorElapsed)) null else _stmt.getLong(_columnIndexOfStrictAnchorElapsed),
            strictAnchorBoot = if (_stmt.isNull(_columnIndexOfStrictAnchorBoot)) null else _stmt.getLong(_columnIndexOfStrictAnchorBoot).toInt(),
            urlBlocklistJson = _stmt.getText(_columnIndexOfUrlBlocklistJson),
            urlAllowlistJson = _stmt.getText(_columnIndexOfUrlAllowlistJson),
            userCanManageModes = _stmt.getLong(_columnIndexOfUserCanManageModes).toInt() != 0,
            supervisorPresent = _stmt.getLong(_columnIndexOfSupervisorPresent).toInt() != 0,
            receivedAtServer = _stmt.getLong(_columnIndexOfReceivedAtServer),
          )
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Reads the row for id once, on a read-only connection without a transaction, and returns null
   * when it is absent. The query and column mapping repeat observe's, so any column change must be
   * made in bind, in observe and here alike.
   */
  public override suspend fun current(id: Int): ChildPolicyEntity? {
    val _sql: String = "SELECT * FROM child_policy WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        // Same by-name lookup as in observe; a renamed or dropped column throws before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfAllowedJson: Int = getColumnIndexOrThrow(_stmt, "allowed")
        val _columnIndexOfRetiredBlockedJson: Int = getColumnIndexOrThrow(_stmt, "blocked")
        val _columnIndexOfHiddenJson: Int = getColumnIndexOrThrow(_stmt, "hidden")
        val _columnIndexOfLimitsJson: Int = getColumnIndexOrThrow(_stmt, "limits")
        val _columnIndexOfStudyEnabled: Int = getColumnIndexOrThrow(_stmt, "study_enabled")
        val _columnIndexOfStudyStartMin: Int = getColumnIndexOrThrow(_stmt, "study_start_min")
        val _columnIndexOfStudyEndMin: Int = getColumnIndexOrThrow(_stmt, "study_end_min")
        val _columnIndexOfStudyAppsJson: Int = getColumnIndexOrThrow(_stmt, "study_apps")
        val _columnIndexOfSleepEnabled: Int = getColumnIndexOrThrow(_stmt, "sleep_enabled")
        val _columnIndexOfSleepStartMin: Int = getColumnIndexOrThrow(_stmt, "sleep_start_min")
        val _columnIndexOfSleepEndMin: Int = getColumnIndexOrThrow(_stmt, "sleep_end_min")
        val _columnIndexOfSleepAppsJson: Int = getColumnIndexOrThrow(_stmt, "sleep_apps")
        val _columnIndexOfCustomModesJson: Int = getColumnIndexOrThrow(_stmt, "custom_modes")
        val _columnIndexOfStrictLockUntilServer: Int = getColumnIndexOrThrow(_stmt,
            "strict_lock_until_server")
        val _columnIndexOfStrictRemainingMs: Int = getColumnIndexOrThrow(_stmt, "strict_remaining_ms")
        val _columnIndexOfStrictAnchorElapsed: Int = getColumnIndexOrThrow(_stmt,
            "strict_anchor_elapsed")
        val _columnIndexOfStrictAnchorBoot: Int = getColumnIndexOrThrow(_stmt, "strict_anchor_boot")
        val _columnIndexOfUrlBlocklistJson: Int = getColumnIndexOrThrow(_stmt, "url_blocklist")
        val _columnIndexOfUrlAllowlistJson: Int = getColumnIndexOrThrow(_stmt, "url_allowlist")
        val _columnIndexOfUserCanManageModes: Int = getColumnIndexOrThrow(_stmt,
            "user_can_manage_modes")
        val _columnIndexOfSupervisorPresent: Int = getColumnIndexOrThrow(_stmt, "supervisor_present")
        val _columnIndexOfReceivedAtServer: Int = getColumnIndexOrThrow(_stmt, "received_at_server")
        val _result: ChildPolicyEntity?
        if (_stmt.step()) {
          _result = ChildPolicyEntity(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            state = _stmt.getText(_columnIndexOfState),
            mode = _stmt.getText(_columnIndexOfMode),
            message = if (_stmt.isNull(_columnIndexOfMessage)) null else _stmt.getText(_columnIndexOfMessage),
            expiresAt = if (_stmt.isNull(_columnIndexOfExpiresAt)) null else _stmt.getLong(_columnIndexOfExpiresAt),
            allowedJson = _stmt.getText(_columnIndexOfAllowedJson),
            retiredBlockedJson = _stmt.getText(_columnIndexOfRetiredBlockedJson),
            hiddenJson = _stmt.getText(_columnIndexOfHiddenJson),
            limitsJson = _stmt.getText(_columnIndexOfLimitsJson),
            studyEnabled = _stmt.getLong(_columnIndexOfStudyEnabled).toInt() != 0,
            studyStartMin = if (_stmt.isNull(_columnIndexOfStudyStartMin)) null else _stmt.getLong(_columnIndexOfStudyStartMin).toInt(),
            studyEndMin = if (_stmt.isNull(_columnIndexOfStudyEndMin)) null else _stmt.getLong(_columnIndexOfStudyEndMin).toInt(),
            studyAppsJson = _stmt.getText(_columnIndexOfStudyAppsJson),
            sleepEnabled = _stmt.getLong(_columnIndexOfSleepEnabled).toInt() != 0,
            sleepStartMin = if (_stmt.isNull(_columnIndexOfSleepStartMin)) null else _stmt.getLong(_columnIndexOfSleepStartMin).toInt(),
            sleepEndMin = if (_stmt.isNull(_columnIndexOfSleepEndMin)) null else _stmt.getLong(_columnIndexOfSleepEndMin).toInt(),
            sleepAppsJson = _stmt.getText(_columnIndexOfSleepAppsJson),
            customModesJson = _stmt.getText(_columnIndexOfCustomModesJson),
            strictLockUntilServer = if (_stmt.isNull(_columnIndexOfStrictLockUntilServer)) null else _stmt.getLong(_columnIndexOfStrictLockUntilServer),
            strictRemainingMs = if (_stmt.isNull(_columnIndexOfStrictRemainingMs)) null else _stmt.getLong(_columnIndexOfStrictRemainingMs),
            strictAnchorElapsed = if (_stmt.isNull(_columnIndexOfStrictAnchorElapsed)) null else _stmt.getLong(_columnIndexOfStrictAnchorElapsed),
            strictAnchorBoot = if (_stmt.isNull(_columnIndexOfStrictAnchorBoot)) null else _stmt.getLong(_columnIndexOfStrictAnchorBoot).toInt(),
            urlBlocklistJson = _stmt.getText(_columnIndexOfUrlBlocklistJson),
            urlAllowlistJson = _stmt.getText(_columnIndexOfUrlAllowlistJson),
            userCanManageModes = _stmt.getLong(_columnIndexOfUserCanManageModes).toInt() != 0,
            supervisorPresent = _stmt.getLong(_columnIndexOfSupervisorPresent).toInt() != 0,
            receivedAtServer = _stmt.getLong(_columnIndexOfReceivedAtServer),
          )
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // The statement is released whether the mapping succeeds or throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, because each entity field maps straight to a SQLite integer
     * or text value. The fields whose names end in Json are held as plain strings.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

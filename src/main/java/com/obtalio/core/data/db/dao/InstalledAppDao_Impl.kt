/*
 * Implements InstalledAppDao with Room's SQLite statement API. Writes run inside a transaction via
 * performSuspending, and upsertAll goes through an adapter pair that inserts a row and, when the
 * key already exists, updates it instead. Reads prepare a statement, find columns by name, turn
 * each row into InstalledAppEntity and close the statement in a finally block so it is released
 * even when mapping throws. observeAll returns a Flow that reruns its query after installed_apps
 * changes. The bulk delete and unsuspendable update build their IN list with one placeholder per
 * package.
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
import androidx.sqlite.SQLiteStatement
import com.obtalio.core.data.db.entity.InstalledAppEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements InstalledAppDao on the installed_apps table. Booleans are stored as 0/1 and the icon
 * as a nullable BLOB.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class InstalledAppDao_Impl(
  __db: RoomDatabase,
) : InstalledAppDao {
  private val __db: RoomDatabase

  /**
   * Holds both the insert and the update adapter; Room's upsert adapter tries the insert first and
   * runs the update when the insert hits a unique-key conflict.
   */
  private val __upsertAdapterOfInstalledAppEntity: EntityUpsertAdapter<InstalledAppEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfInstalledAppEntity = EntityUpsertAdapter<InstalledAppEntity>(object : EntityInsertAdapter<InstalledAppEntity>() {
      // Placeholder order here matches bind indices 1 to 7 below; reordering columns means
      // changing both.
      protected override fun createQuery(): String = "INSERT INTO `installed_apps` (`package_name`,`label`,`icon_png`,`drawer`,`hidden`,`unsuspendable`,`reported_at`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: InstalledAppEntity) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.label)
        val _tmpIconPng: ByteArray? = entity.iconPng
        // A missing icon is stored as SQL NULL rather than an empty blob, and reads map NULL back
        // to null.
        if (_tmpIconPng == null) {
          statement.bindNull(3)
        } else {
          statement.bindBlob(3, _tmpIconPng)
        }
        // Booleans are stored as 1 or 0 because SQLite has no boolean column type.
        val _tmp: Int = if (entity.drawer) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.hidden) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.unsuspendable) 1 else 0
        statement.bindLong(6, _tmp_2.toLong())
        statement.bindLong(7, entity.reportedAt)
      }
    }
    , object : EntityDeleteOrUpdateAdapter<InstalledAppEntity>() {
      // Every column, the key included, is overwritten; the key is bound again at index 8 for the
      // WHERE clause, e.g. the row for package_name p is matched by p and its key is rewritten to
      // p.
      protected override fun createQuery(): String = "UPDATE `installed_apps` SET `package_name` = ?,`label` = ?,`icon_png` = ?,`drawer` = ?,`hidden` = ?,`unsuspendable` = ?,`reported_at` = ? WHERE `package_name` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: InstalledAppEntity) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.label)
        val _tmpIconPng: ByteArray? = entity.iconPng
        if (_tmpIconPng == null) {
          statement.bindNull(3)
        } else {
          statement.bindBlob(3, _tmpIconPng)
        }
        val _tmp: Int = if (entity.drawer) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.hidden) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.unsuspendable) 1 else 0
        statement.bindLong(6, _tmp_2.toLong())
        statement.bindLong(7, entity.reportedAt)
        statement.bindText(8, entity.packageName)
      }
    }
    )
  }

  public override suspend fun upsertAll(apps: List<InstalledAppEntity>) {
    // Not read-only and inside one transaction, so a failure part way through the list rolls back
    // every row of the call.
    return performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfInstalledAppEntity.upsert(_connection, apps)
    }
  }

  public override fun observeAll(): Flow<List<InstalledAppEntity>> {
    // COLLATE NOCASE sorts labels ignoring ASCII case, so "apps" comes before "Browser".
    val _sql: String = "SELECT * FROM installed_apps ORDER BY label COLLATE NOCASE"
    // createFlow watches the installed_apps table and reruns this block after writes to it,
    // emitting a fresh list each time.
    return createFlow(__db, false, arrayOf("installed_apps")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are resolved by name once per query; a missing column throws instead of reading
        // the wrong field.
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfIconPng: Int = getColumnIndexOrThrow(_stmt, "icon_png")
        val _columnIndexOfDrawer: Int = getColumnIndexOrThrow(_stmt, "drawer")
        val _columnIndexOfHidden: Int = getColumnIndexOrThrow(_stmt, "hidden")
        val _columnIndexOfUnsuspendable: Int = getColumnIndexOrThrow(_stmt, "unsuspendable")
        val _columnIndexOfReportedAt: Int = getColumnIndexOrThrow(_stmt, "reported_at")
        val _result: MutableList<InstalledAppEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: InstalledAppEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpIconPng: ByteArray?
          if (_stmt.isNull(_columnIndexOfIconPng)) {
            _tmpIconPng = null
          } else {
            _tmpIconPng = _stmt.getBlob(_columnIndexOfIconPng)
          }
          val _tmpDrawer: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, not only 1.
          _tmp = _stmt.getLong(_columnIndexOfDrawer).toInt()
          _tmpDrawer = _tmp != 0
          val _tmpHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHidden).toInt()
          _tmpHidden = _tmp_1 != 0
          val _tmpUnsuspendable: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfUnsuspendable).toInt()
          _tmpUnsuspendable = _tmp_2 != 0
          val _tmpReportedAt: Long
          _tmpReportedAt = _stmt.getLong(_columnIndexOfReportedAt)
          _item = InstalledAppEntity(_tmpPackageName,_tmpLabel,_tmpIconPng,_tmpDrawer,_tmpHidden,_tmpUnsuspendable,_tmpReportedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun listAll(): List<InstalledAppEntity> {
    // No ORDER BY, so row order is whatever SQLite returns.
    val _sql: String = "SELECT * FROM installed_apps"
    // Read-only and outside an explicit transaction, unlike the write methods.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "package_name")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfIconPng: Int = getColumnIndexOrThrow(_stmt, "icon_png")
        val _columnIndexOfDrawer: Int = getColumnIndexOrThrow(_stmt, "drawer")
        val _columnIndexOfHidden: Int = getColumnIndexOrThrow(_stmt, "hidden")
        val _columnIndexOfUnsuspendable: Int = getColumnIndexOrThrow(_stmt, "unsuspendable")
        val _columnIndexOfReportedAt: Int = getColumnIndexOrThrow(_stmt, "reported_at")
        val _result: MutableList<InstalledAppEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: InstalledAppEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpIconPng: ByteArray?
          if (_stmt.isNull(_columnIndexOfIconPng)) {
            _tmpIconPng = null
          } else {
            _tmpIconPng = _stmt.getBlob(_columnIndexOfIconPng)
          }
          val _tmpDrawer: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDrawer).toInt()
          _tmpDrawer = _tmp != 0
          val _tmpHidden: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHidden).toInt()
          _tmpHidden = _tmp_1 != 0
          val _tmpUnsuspendable: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfUnsuspendable).toInt()
          _tmpUnsuspendable = _tmp_2 != 0
          val _tmpReportedAt: Long
          _tmpReportedAt = _stmt.getLong(_columnIndexOfReportedAt)
          _item = InstalledAppEntity(_tmpPackageName,_tmpLabel,_tmpIconPng,_tmpDrawer,_tmpHidden,_tmpUnsuspendable,_tmpReportedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun listPackages(): List<String> {
    val _sql: String = "SELECT package_name FROM installed_apps"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects a single column, so index 0 is package_name.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun lastReportedAt(): Long {
    // MAX over an empty table gives NULL, which COALESCE turns into 0, so callers get 0 rather
    // than null when no apps are stored.
    val _sql: String = "SELECT COALESCE(MAX(reported_at), 0) FROM installed_apps"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        // The fallback to 0 covers a step that returns no row; the aggregate query normally
        // returns exactly one.
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByPackages(packages: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM installed_apps WHERE package_name IN (")
    val _inputSize: Int = packages.size
    // One placeholder per package, e.g. three packages give IN (?,?,?), matching the binds below.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind indices start at 1 and follow list order, so each package fills its own
        // placeholder.
        for (_item: String in packages) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setUnsuspendable(packages: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // Every row is updated: the IN test yields 1 or 0, so listed packages become unsuspendable and
    // all others are reset, e.g. list [a] on rows a and b gives a=1, b=0.
    _stringBuilder.append("UPDATE installed_apps SET unsuspendable = (package_name IN (")
    val _inputSize: Int = packages.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in packages) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearUnsuspendable() {
    // Resets the flag on all rows and leaves other columns untouched.
    val _sql: String = "UPDATE installed_apps SET unsuspendable = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    // Removes every row; the table itself stays.
    val _sql: String = "DELETE FROM installed_apps"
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
    /**
     * No type converters are used; booleans and blobs are mapped inline above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

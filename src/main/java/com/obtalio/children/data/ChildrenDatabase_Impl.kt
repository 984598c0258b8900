/*
 * Holds the Room SQLite database for the child-side data: sixteen tables, each reached through its
 * own DAO. When Room opens the file it uses the delegate from createOpenDelegate. On a fresh file
 * that delegate creates every table and writes the identity hash. On a destructive reset it drops
 * the tables. After a create or a migration it checks every live table against the expected
 * columns and stops at the first difference. The invalidation tracker and clearAllTables name the
 * same sixteen tables, so a table added or changed must be edited in all five lists together.
 */
package com.obtalio.children.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.obtalio.core.data.db.dao.BlockedSiteDao
import com.obtalio.core.data.db.dao.BlockedSiteDao_Impl
import com.obtalio.core.data.db.dao.CommandSeenDao
import com.obtalio.core.data.db.dao.CommandSeenDao_Impl
import com.obtalio.core.data.db.dao.CustomModeDao
import com.obtalio.core.data.db.dao.CustomModeDao_Impl
import com.obtalio.core.data.db.dao.HardeningDao
import com.obtalio.core.data.db.dao.HardeningDao_Impl
import com.obtalio.core.data.db.dao.InstalledAppDao
import com.obtalio.core.data.db.dao.InstalledAppDao_Impl
import com.obtalio.core.data.db.dao.ModeSettingsDao
import com.obtalio.core.data.db.dao.ModeSettingsDao_Impl
import com.obtalio.core.data.db.dao.PendingEventDao
import com.obtalio.core.data.db.dao.PendingEventDao_Impl
import com.obtalio.core.data.db.dao.PendingMutationDao
import com.obtalio.core.data.db.dao.PendingMutationDao_Impl
import com.obtalio.core.data.db.dao.RuleDao
import com.obtalio.core.data.db.dao.RuleDao_Impl
import com.obtalio.core.data.db.dao.SessionDao
import com.obtalio.core.data.db.dao.SessionDao_Impl
import com.obtalio.core.data.db.dao.SslOverrideOriginDao
import com.obtalio.core.data.db.dao.SslOverrideOriginDao_Impl
import com.obtalio.core.data.db.dao.SubscriptionStateDao
import com.obtalio.core.data.db.dao.SubscriptionStateDao_Impl
import com.obtalio.core.data.db.dao.UrlBlocklistDao
import com.obtalio.core.data.db.dao.UrlBlocklistDao_Impl
import com.obtalio.core.data.db.dao.UsageDayDao
import com.obtalio.core.data.db.dao.UsageDayDao_Impl

import kotlin.reflect.KClass

/**
 * These suppressions cover unchecked casts and deprecated or soon-removed Room APIs used by the
 * overrides below. They only silence warnings and change nothing at runtime.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ChildrenDatabase_Impl : ChildrenDatabase() {
  /**
   * Each DAO field is a Kotlin lazy, which synchronizes its first evaluation by default. Two
   * threads that call ruleDao() at once for the first time still share a single RuleDao_Impl.
   */
  private val _ruleDao: Lazy<RuleDao> = lazy {
    // Every DAO receives this database instance as its owner. Construction waits until the
    // matching getter is first called, so DAOs that are never used are never built.
    RuleDao_Impl(this)
  }

  /**
   * The instance is built on the first sessionDao() call and reused for as long as this database
   * object lives. clearAllTables deletes rows but leaves these lazies untouched.
   */
  private val _sessionDao: Lazy<SessionDao> = lazy {
    SessionDao_Impl(this)
  }

  /**
   * Follows the same once-only pattern. A caller that keeps the returned DAO gets the same object
   * that later calls to modeSettingsDao() hand out.
   */
  private val _modeSettingsDao: Lazy<ModeSettingsDao> = lazy {
    ModeSettingsDao_Impl(this)
  }

  /**
   * Built on the first customModeDao() call. No shown code resets or replaces it.
   */
  private val _customModeDao: Lazy<CustomModeDao> = lazy {
    CustomModeDao_Impl(this)
  }

  /**
   * Deferred like the others. Creating it runs no SQL here; it only binds the DAO to this
   * database.
   */
  private val _blockedSiteDao: Lazy<BlockedSiteDao> = lazy {
    BlockedSiteDao_Impl(this)
  }

  /**
   * Built lazily and reused. Every DAO shares the single open-delegate setup below, so none of
   * them depends on being built before another.
   */
  private val _urlBlocklistDao: Lazy<UrlBlocklistDao> = lazy {
    UrlBlocklistDao_Impl(this)
  }

  /**
   * Same lazy, single-instance pattern as the fields above.
   */
  private val _sslOverrideOriginDao: Lazy<SslOverrideOriginDao> = lazy {
    SslOverrideOriginDao_Impl(this)
  }

  /**
   * Built on the first subscriptionStateDao() call. Later calls return that same object.
   */
  private val _subscriptionStateDao: Lazy<SubscriptionStateDao> = lazy {
    SubscriptionStateDao_Impl(this)
  }

  /**
   * Built on first use and reused. The hardening table it reads from is created in createAllTables
   * below.
   */
  private val _hardeningDao: Lazy<HardeningDao> = lazy {
    HardeningDao_Impl(this)
  }

  /**
   * Lazily built and kept for this instance's lifetime.
   */
  private val _installedAppDao: Lazy<InstalledAppDao> = lazy {
    InstalledAppDao_Impl(this)
  }

  /**
   * Lazily built. Once built, the same instance serves every caller of usageDayDao().
   */
  private val _usageDayDao: Lazy<UsageDayDao> = lazy {
    UsageDayDao_Impl(this)
  }

  /**
   * Built on first use. Its rows live in `pending_mutations`, whose AUTOINCREMENT key is described
   * in createAllTables.
   */
  private val _pendingMutationDao: Lazy<PendingMutationDao> = lazy {
    PendingMutationDao_Impl(this)
  }

  /**
   * Built on the first pendingEventDao() call and then reused.
   */
  private val _pendingEventDao: Lazy<PendingEventDao> = lazy {
    PendingEventDao_Impl(this)
  }

  /**
   * Same once-only lazy construction as the other DAO fields.
   */
  private val _commandSeenDao: Lazy<CommandSeenDao> = lazy {
    CommandSeenDao_Impl(this)
  }

  /**
   * ChildPolicyDao and its implementation sit in this class's own package, so they need no import,
   * unlike the fourteen DAOs above.
   */
  private val _childPolicyDao: Lazy<ChildPolicyDao> = lazy {
    ChildPolicyDao_Impl(this)
  }

  /**
   * The second same-package DAO. It is built lazily like the rest and registered with its
   * converters in getRequiredTypeConverterClasses.
   */
  private val _childCacheDao: Lazy<ChildCacheDao> = lazy {
    ChildCacheDao_Impl(this)
  }

  /**
   * Room calls this while opening the file. The returned delegate supplies the SQL to create, drop
   * and check the schema, and Room decides which of those to run from the file's stored version
   * and hash.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument, 5, is the schema version Room compares with the file's user version to
    // decide whether migrations run. The two strings are the identity hash and the legacy hash.
    // The first one must stay byte-for-byte equal to the value inserted into room_master_table at
    // the end of createAllTables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5,
        "eeb04aed4045b0ba9b109caa1393ce99", "b88f136a0cf9508b728a538756cb5c33") {
      // Runs on a file that has no Room tables yet, and again after dropAllTables during a
      // destructive reset. IF NOT EXISTS on every statement stops a table that is already there
      // from failing the whole call.
      public override fun createAllTables(connection: SQLiteConnection): Unit {
        // Of these columns, only `id`, `kind`, `target_type`, `target`, `mandatory`, `lifetime`,
        // `created_at` and `sync_state` are NOT NULL. A rule row can therefore exist with no daily
        // minutes, lock time, deadline or window set. Column order here does not affect
        // validation, which matches columns by name.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `rules` (`id` TEXT NOT NULL, `kind` TEXT NOT NULL, `target_type` TEXT NOT NULL, `target` TEXT NOT NULL, `minutes_per_day` INTEGER, `mandatory` INTEGER NOT NULL, `lifetime` INTEGER NOT NULL, `locked_until_server` INTEGER, `block_until_server` INTEGER, `deadline_remaining_ms` INTEGER, `deadline_anchor_elapsed` INTEGER, `deadline_anchor_boot` INTEGER, `created_at` INTEGER NOT NULL, `sync_state` TEXT NOT NULL, `refused_code` TEXT, `window_start_min` INTEGER, `window_end_min` INTEGER, PRIMARY KEY(`id`))")
        // `client_id` is the key and `server_id` is nullable, so a session row can be stored
        // before any server id is known. `remaining_ms`, `anchor_elapsed` and `anchor_boot` are
        // NOT NULL, so every insert must supply them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`client_id` TEXT NOT NULL, `server_id` TEXT, `type` TEXT NOT NULL, `mandatory` INTEGER NOT NULL, `duration_sec` INTEGER NOT NULL, `allowed_packages` TEXT NOT NULL, `started_at_server` INTEGER, `ends_at_server` INTEGER, `remaining_ms` INTEGER NOT NULL, `anchor_elapsed` INTEGER NOT NULL, `anchor_boot` INTEGER NOT NULL, `tz_at_start` TEXT NOT NULL, `mode_client_id` TEXT, `mode_name` TEXT, `ended_at` INTEGER, `ended_reason` TEXT, `sync_state` TEXT NOT NULL, PRIMARY KEY(`client_id`))")
        // The integer `id` key has no AUTOINCREMENT, so the caller supplies it. Writing the same
        // id twice either replaces or conflicts, depending on the conflict strategy the DAO uses.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `mode_settings` (`id` INTEGER NOT NULL, `tz` TEXT NOT NULL, `study_duration_min` INTEGER NOT NULL, `study_apps` TEXT NOT NULL, `sleep_enabled` INTEGER NOT NULL, `sleep_start_min` INTEGER, `sleep_end_min` INTEGER, `sleep_apps` TEXT NOT NULL, `strict_duration_min` INTEGER NOT NULL, `sleep_tz_captured` TEXT, PRIMARY KEY(`id`))")
        // Uses the same `client_id` key and nullable `server_id` pairing as `sessions`. The two
        // window columns are nullable, as they are in `rules`.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `custom_modes` (`client_id` TEXT NOT NULL, `server_id` TEXT, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `duration_min` INTEGER NOT NULL, `apps` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `sync_state` TEXT NOT NULL, `window_start_min` INTEGER, `window_end_min` INTEGER, PRIMARY KEY(`client_id`))")
        // One row per `domain`. Inserting a domain that is already present collides on the primary
        // key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_sites` (`domain` TEXT NOT NULL, `catalog_sites_version` INTEGER NOT NULL, PRIMARY KEY(`domain`))")
        // `rule_id` may be null, so a blocked domain can be stored without any rule attached to
        // it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `url_blocklist` (`domain` TEXT NOT NULL, `rule_id` TEXT, PRIMARY KEY(`domain`))")
        // Keyed by `origin`. It carries the same NOT NULL `catalog_sites_version` column as
        // `blocked_sites`.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ssl_override_origins` (`origin` TEXT NOT NULL, `catalog_sites_version` INTEGER NOT NULL, PRIMARY KEY(`origin`))")
        // `id`, `state`, `lifetime`, `interval_hours` and the three `received_*` columns are NOT
        // NULL. Every date-like and counter column is nullable.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `subscription_state` (`id` INTEGER NOT NULL, `state` TEXT NOT NULL, `message` TEXT, `plan` TEXT, `started_at` INTEGER, `expires_at` INTEGER, `grace_ends_at` INTEGER, `days_left` INTEGER, `lifetime` INTEGER NOT NULL, `warn_from` INTEGER, `interval_hours` INTEGER NOT NULL, `reminders_until` INTEGER, `next_transition_at` INTEGER, `received_at_server` INTEGER NOT NULL, `received_at_elapsed` INTEGER NOT NULL, `received_boot` INTEGER NOT NULL, `last_fired_k` INTEGER, PRIMARY KEY(`id`))")
        // Every lock flag is a NOT NULL INTEGER, and `adb_lock_at_server` is the only column that
        // may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `hardening` (`id` INTEGER NOT NULL, `lock_factory_reset` INTEGER NOT NULL, `lock_safe_boot` INTEGER NOT NULL, `lock_adb` INTEGER NOT NULL, `lock_unknown_sources` INTEGER NOT NULL, `lock_date_time` INTEGER NOT NULL, `lock_add_user` INTEGER NOT NULL, `hide_blocked_apps` INTEGER NOT NULL, `lock_managed_profile` INTEGER NOT NULL, `lock_clone_apps` INTEGER NOT NULL, `lock_private_space` INTEGER NOT NULL, `auto_time` INTEGER NOT NULL, `adb_lock_at_server` INTEGER, PRIMARY KEY(`id`))")
        // `icon_png` is a nullable BLOB, so an app row can be written with no icon bytes. It is
        // the only nullable column in this table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `installed_apps` (`package_name` TEXT NOT NULL, `label` TEXT NOT NULL, `icon_png` BLOB, `drawer` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `unsuspendable` INTEGER NOT NULL, `reported_at` INTEGER NOT NULL, PRIMARY KEY(`package_name`))")
        // The composite key (`day`, `package_name`) allows one row per package per day. For
        // example, rows ("d", "a.b") and ("d", "c.d") can coexist, but a second ("d", "a.b")
        // collides.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `usage_days` (`day` TEXT NOT NULL, `package_name` TEXT NOT NULL, `used_minutes` INTEGER NOT NULL, `opens` INTEGER NOT NULL, `blocked_attempts` INTEGER NOT NULL, `reported_at` INTEGER, PRIMARY KEY(`day`, `package_name`))")
        // SQLite assigns `seq`. Because of AUTOINCREMENT, values are never reused even after
        // deletes: if rows 1, 2 and 3 exist and row 3 is deleted, the next insert gets 4. Sorting
        // by `seq` therefore gives insertion order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_mutations` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kind` TEXT NOT NULL, `payload` TEXT NOT NULL, `client_id` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `last_error` TEXT, `created_at` INTEGER NOT NULL)")
        // Uses the same AUTOINCREMENT `seq` as `pending_mutations`. `detail` is the only nullable
        // column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_events` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `at` INTEGER NOT NULL, `detail` TEXT)")
        // Keyed by the command `id`, so a second row with the same id collides instead of creating
        // a duplicate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `commands_seen` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `received_at` INTEGER NOT NULL, `ack_state` TEXT NOT NULL, `ack_status` TEXT, `ack_detail` TEXT, PRIMARY KEY(`id`))")
        // Only `custom_modes` and `supervisor_present` have DEFAULTs. An INSERT that omits them
        // stores '[]' and 1, but every other NOT NULL column without a default must be given.
        // These defaults are repeated in the expected columns in onValidateSchema and must be kept
        // matched there.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `child_policy` (`id` INTEGER NOT NULL, `state` TEXT NOT NULL, `mode` TEXT NOT NULL, `message` TEXT, `expires_at` INTEGER, `allowed` TEXT NOT NULL, `blocked` TEXT NOT NULL, `hidden` TEXT NOT NULL, `limits` TEXT NOT NULL, `study_enabled` INTEGER NOT NULL, `study_start_min` INTEGER, `study_end_min` INTEGER, `study_apps` TEXT NOT NULL, `sleep_enabled` INTEGER NOT NULL, `sleep_start_min` INTEGER, `sleep_end_min` INTEGER, `sleep_apps` TEXT NOT NULL, `custom_modes` TEXT NOT NULL DEFAULT '[]', `strict_lock_until_server` INTEGER, `strict_remaining_ms` INTEGER, `strict_anchor_elapsed` INTEGER, `strict_anchor_boot` INTEGER, `url_blocklist` TEXT NOT NULL, `url_allowlist` TEXT NOT NULL, `user_can_manage_modes` INTEGER NOT NULL, `supervisor_present` INTEGER NOT NULL DEFAULT 1, `received_at_server` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // One cached JSON string per `cache_key`, with a NOT NULL `fetched_at`.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `child_cache` (`cache_key` TEXT NOT NULL, `json` TEXT NOT NULL, `fetched_at` INTEGER NOT NULL, PRIMARY KEY(`cache_key`))")
        // This is Room's own bookkeeping table, which it reads on every open to compare the stored
        // hash.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed row id 42 keeps exactly one row, overwritten rather than
        // appended. If this hash differs from the delegate's first string, Room's integrity check
        // fails on the next open.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eeb04aed4045b0ba9b109caa1393ce99')")
      }

      // Used by a destructive reset. It removes every entity table so createAllTables can rebuild
      // them from nothing. room_master_table is not dropped here.
      public override fun dropAllTables(connection: SQLiteConnection): Unit {
        // IF EXISTS lets the reset run on a file where some tables were never created. No foreign
        // keys are declared, so the drop order carries no dependency.
        connection.execSQL("DROP TABLE IF EXISTS `rules`")
        connection.execSQL("DROP TABLE IF EXISTS `sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `mode_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `custom_modes`")
        connection.execSQL("DROP TABLE IF EXISTS `blocked_sites`")
        connection.execSQL("DROP TABLE IF EXISTS `url_blocklist`")
        connection.execSQL("DROP TABLE IF EXISTS `ssl_override_origins`")
        connection.execSQL("DROP TABLE IF EXISTS `subscription_state`")
        connection.execSQL("DROP TABLE IF EXISTS `hardening`")
        connection.execSQL("DROP TABLE IF EXISTS `installed_apps`")
        connection.execSQL("DROP TABLE IF EXISTS `usage_days`")
        // Dropping this table also discards its AUTOINCREMENT counter state, so `seq` numbering
        // after a reset starts again from scratch.
        connection.execSQL("DROP TABLE IF EXISTS `pending_mutations`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_events`")
        connection.execSQL("DROP TABLE IF EXISTS `commands_seen`")
        // A table left out of this list would survive a reset. createAllTables would then skip it
        // because of IF NOT EXISTS, and validation would check the old shape.
        connection.execSQL("DROP TABLE IF EXISTS `child_policy`")
        connection.execSQL("DROP TABLE IF EXISTS `child_cache`")
      }

      // Nothing is seeded after creation, so every table starts empty.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      // Runs on every open, whether the file was just created, migrated or already current.
      public override fun onOpen(connection: SQLiteConnection): Unit {
        // Sets up the invalidation tracker on this connection. Because this happens on every open
        // and not only after creation, tracking is in place whichever path the open took.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step touches the schema.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Removes the full-text-search sync triggers that Room manages. This database declares no
        // FTS tables.
        dropFtsSyncTriggers(connection)
      }

      // Nothing extra happens after migrations.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // For each table in turn, builds the expected TableInfo, reads the live one from the
      // connection and compares the two. It returns a failure at the first table that differs, so
      // later tables are not checked. Room raises an error carrying that message instead of using
      // the file.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column arguments are name, SQL type, notNull, primary-key position and default SQL text.
        // Position 0 means the column is not part of the key, and 1, 2 and so on give its place in
        // the key.
        val _columnsRules: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Position 1 marks `id` as the single-column primary key, matching PRIMARY KEY(`id`) in
        // createAllTables.
        _columnsRules.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("target_type", TableInfo.Column("target_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("target", TableInfo.Column("target", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull false here matches the bare INTEGER, with no NOT NULL, in the CREATE statement.
        // Flipping either side alone makes validation fail.
        _columnsRules.put("minutes_per_day", TableInfo.Column("minutes_per_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("mandatory", TableInfo.Column("mandatory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("lifetime", TableInfo.Column("lifetime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("locked_until_server", TableInfo.Column("locked_until_server", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("block_until_server", TableInfo.Column("block_until_server", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("deadline_remaining_ms", TableInfo.Column("deadline_remaining_ms", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("deadline_anchor_elapsed", TableInfo.Column("deadline_anchor_elapsed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("deadline_anchor_boot", TableInfo.Column("deadline_anchor_boot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("sync_state", TableInfo.Column("sync_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("refused_code", TableInfo.Column("refused_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("window_start_min", TableInfo.Column("window_start_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRules.put("window_end_min", TableInfo.Column("window_end_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty, because the expected table declares no foreign keys.
        val _foreignKeysRules: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Empty, because the expected table declares no indices.
        val _indicesRules: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRules: TableInfo = TableInfo("rules", _columnsRules, _foreignKeysRules, _indicesRules)
        val _existingRules: TableInfo = read(connection, "rules")
        // equals compares the name, columns, foreign keys and indices. A live table that is
        // missing a column, has an extra one or differs in nullability fails here.
        if (!_infoRules.equals(_existingRules)) {
          // The message is the table name and entity class, then " Expected:" followed by the
          // built TableInfo, a blank line, then " Found:" followed by the live one. trimMargin
          // strips everything up to each leading "|".
          return RoomOpenDelegate.ValidationResult(false, """
              |rules(com.obtalio.core.data.db.entity.RuleEntity).
              | Expected:
              |""".trimMargin() + _infoRules + """
              |
              | Found:
              |""".trimMargin() + _existingRules)
        }
        // The sessions check repeats the same build, read and compare steps as the rules check
        // above.
        val _columnsSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // `client_id` holds key position 1, mirroring PRIMARY KEY(`client_id`).
        _columnsSessions.put("client_id", TableInfo.Column("client_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("server_id", TableInfo.Column("server_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("mandatory", TableInfo.Column("mandatory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("duration_sec", TableInfo.Column("duration_sec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("allowed_packages", TableInfo.Column("allowed_packages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("started_at_server", TableInfo.Column("started_at_server", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("ends_at_server", TableInfo.Column("ends_at_server", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // `remaining_ms`, `anchor_elapsed` and `anchor_boot` are expected to be NOT NULL. A
        // migration that leaves any of them nullable fails this check.
        _columnsSessions.put("remaining_ms", TableInfo.Column("remaining_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("anchor_elapsed", TableInfo.Column("anchor_elapsed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("anchor_boot", TableInfo.Column("anchor_boot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("tz_at_start", TableInfo.Column("tz_at_start", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("mode_client_id", TableInfo.Column("mode_client_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("mode_name", TableInfo.Column("mode_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("ended_at", TableInfo.Column("ended_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("ended_reason", TableInfo.Column("ended_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("sync_state", TableInfo.Column("sync_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSessions: TableInfo = TableInfo("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions)
        val _existingSessions: TableInfo = read(connection, "sessions")
        // Reached only if `rules` matched, since a rules mismatch has already returned.
        if (!_infoSessions.equals(_existingSessions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sessions(com.obtalio.core.data.db.entity.SessionEntity).
              | Expected:
              |""".trimMargin() + _infoSessions + """
              |
              | Found:
              |""".trimMargin() + _existingSessions)
        }
        // Checks `mode_settings`. Its integer `id` is the only key column.
        val _columnsModeSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsModeSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsModeSettings.put("tz", TableInfo.Column("tz", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsModeSettings.put("study_duration_min", TableInfo.Column("study_duration_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsModeSettings.put("study_apps", TableInfo.Column("study_apps", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsModeSettings.put("sleep_enabled", TableInfo.Column("sleep_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsModeSettings.put("sleep_start_min", TableInfo.Column("sleep_start_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsModeSettings.put("sleep_end_min", TableInfo.Column("sleep_end_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsModeSettings.put("sleep_apps", TableInfo.Column("sleep_apps", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsModeSettings.put("strict_duration_min", TableInfo.Column("strict_duration_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // `sleep_tz_captured` is the only nullable TEXT column expected in this table.
        _columnsModeSettings.put("sleep_tz_captured", TableInfo.Column("sleep_tz_captured", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysModeSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesModeSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoModeSettings: TableInfo = TableInfo("mode_settings", _columnsModeSettings, _foreignKeysModeSettings, _indicesModeSettings)
        val _existingModeSettings: TableInfo = read(connection, "mode_settings")
        if (!_infoModeSettings.equals(_existingModeSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |mode_settings(com.obtalio.core.data.db.entity.ModeSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoModeSettings + """
              |
              | Found:
              |""".trimMargin() + _existingModeSettings)
        }
        // Checks `custom_modes` with the same build-and-compare steps.
        val _columnsCustomModes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCustomModes.put("client_id", TableInfo.Column("client_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomModes.put("server_id", TableInfo.Column("server_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomModes.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomModes.put("icon", TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomModes.put("duration_min", TableInfo.Column("duration_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomModes.put("apps", TableInfo.Column("apps", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomModes.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomModes.put("sync_state", TableInfo.Column("sync_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The window columns are nullable here, as they are in `rules`.
        _columnsCustomModes.put("window_start_min", TableInfo.Column("window_start_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomModes.put("window_end_min", TableInfo.Column("window_end_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCustomModes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCustomModes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCustomModes: TableInfo = TableInfo("custom_modes", _columnsCustomModes, _foreignKeysCustomModes, _indicesCustomModes)
        val _existingCustomModes: TableInfo = read(connection, "custom_modes")
        if (!_infoCustomModes.equals(_existingCustomModes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |custom_modes(com.obtalio.core.data.db.entity.CustomModeEntity).
              | Expected:
              |""".trimMargin() + _infoCustomModes + """
              |
              | Found:
              |""".trimMargin() + _existingCustomModes)
        }
        // A two-column table keyed by `domain`.
        val _columnsBlockedSites: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBlockedSites.put("domain", TableInfo.Column("domain", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedSites.put("catalog_sites_version", TableInfo.Column("catalog_sites_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedSites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBlockedSites: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBlockedSites: TableInfo = TableInfo("blocked_sites", _columnsBlockedSites, _foreignKeysBlockedSites, _indicesBlockedSites)
        val _existingBlockedSites: TableInfo = read(connection, "blocked_sites")
        if (!_infoBlockedSites.equals(_existingBlockedSites)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |blocked_sites(com.obtalio.core.data.db.entity.BlockedSiteEntity).
              | Expected:
              |""".trimMargin() + _infoBlockedSites + """
              |
              | Found:
              |""".trimMargin() + _existingBlockedSites)
        }
        // `rule_id` must stay nullable, matching the CREATE statement.
        val _columnsUrlBlocklist: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUrlBlocklist.put("domain", TableInfo.Column("domain", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUrlBlocklist.put("rule_id", TableInfo.Column("rule_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUrlBlocklist: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUrlBlocklist: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUrlBlocklist: TableInfo = TableInfo("url_blocklist", _columnsUrlBlocklist, _foreignKeysUrlBlocklist, _indicesUrlBlocklist)
        val _existingUrlBlocklist: TableInfo = read(connection, "url_blocklist")
        if (!_infoUrlBlocklist.equals(_existingUrlBlocklist)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |url_blocklist(com.obtalio.core.data.db.entity.UrlBlocklistEntity).
              | Expected:
              |""".trimMargin() + _infoUrlBlocklist + """
              |
              | Found:
              |""".trimMargin() + _existingUrlBlocklist)
        }
        // Expects the same shape as `blocked_sites`, but keyed by `origin`.
        val _columnsSslOverrideOrigins: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSslOverrideOrigins.put("origin", TableInfo.Column("origin", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSslOverrideOrigins.put("catalog_sites_version", TableInfo.Column("catalog_sites_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSslOverrideOrigins: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSslOverrideOrigins: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSslOverrideOrigins: TableInfo = TableInfo("ssl_override_origins", _columnsSslOverrideOrigins, _foreignKeysSslOverrideOrigins, _indicesSslOverrideOrigins)
        val _existingSslOverrideOrigins: TableInfo = read(connection, "ssl_override_origins")
        if (!_infoSslOverrideOrigins.equals(_existingSslOverrideOrigins)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ssl_override_origins(com.obtalio.core.data.db.entity.SslOverrideOriginEntity).
              | Expected:
              |""".trimMargin() + _infoSslOverrideOrigins + """
              |
              | Found:
              |""".trimMargin() + _existingSslOverrideOrigins)
        }
        // Checks `subscription_state`, the widest table apart from `child_policy`.
        val _columnsSubscriptionState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSubscriptionState.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("message", TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("plan", TableInfo.Column("plan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("started_at", TableInfo.Column("started_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("expires_at", TableInfo.Column("expires_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("grace_ends_at", TableInfo.Column("grace_ends_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("days_left", TableInfo.Column("days_left", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("lifetime", TableInfo.Column("lifetime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("warn_from", TableInfo.Column("warn_from", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("interval_hours", TableInfo.Column("interval_hours", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("reminders_until", TableInfo.Column("reminders_until", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("next_transition_at", TableInfo.Column("next_transition_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The three `received_*` columns are expected to be NOT NULL. A row without them fails at
        // insert, not here.
        _columnsSubscriptionState.put("received_at_server", TableInfo.Column("received_at_server", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("received_at_elapsed", TableInfo.Column("received_at_elapsed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("received_boot", TableInfo.Column("received_boot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscriptionState.put("last_fired_k", TableInfo.Column("last_fired_k", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSubscriptionState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSubscriptionState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSubscriptionState: TableInfo = TableInfo("subscription_state", _columnsSubscriptionState, _foreignKeysSubscriptionState, _indicesSubscriptionState)
        val _existingSubscriptionState: TableInfo = read(connection, "subscription_state")
        if (!_infoSubscriptionState.equals(_existingSubscriptionState)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |subscription_state(com.obtalio.core.data.db.entity.SubscriptionStateEntity).
              | Expected:
              |""".trimMargin() + _infoSubscriptionState + """
              |
              | Found:
              |""".trimMargin() + _existingSubscriptionState)
        }
        // Checks `hardening`. Its flags are all expected to be NOT NULL INTEGERs.
        val _columnsHardening: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHardening.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("lock_factory_reset", TableInfo.Column("lock_factory_reset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("lock_safe_boot", TableInfo.Column("lock_safe_boot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("lock_adb", TableInfo.Column("lock_adb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("lock_unknown_sources", TableInfo.Column("lock_unknown_sources", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("lock_date_time", TableInfo.Column("lock_date_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("lock_add_user", TableInfo.Column("lock_add_user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("hide_blocked_apps", TableInfo.Column("hide_blocked_apps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("lock_managed_profile", TableInfo.Column("lock_managed_profile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("lock_clone_apps", TableInfo.Column("lock_clone_apps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("lock_private_space", TableInfo.Column("lock_private_space", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHardening.put("auto_time", TableInfo.Column("auto_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The only nullable column expected in this table.
        _columnsHardening.put("adb_lock_at_server", TableInfo.Column("adb_lock_at_server", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysHardening: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHardening: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoHardening: TableInfo = TableInfo("hardening", _columnsHardening, _foreignKeysHardening, _indicesHardening)
        val _existingHardening: TableInfo = read(connection, "hardening")
        if (!_infoHardening.equals(_existingHardening)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |hardening(com.obtalio.core.data.db.entity.HardeningEntity).
              | Expected:
              |""".trimMargin() + _infoHardening + """
              |
              | Found:
              |""".trimMargin() + _existingHardening)
        }
        // Checks `installed_apps`, keyed by `package_name`.
        val _columnsInstalledApps: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsInstalledApps.put("package_name", TableInfo.Column("package_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstalledApps.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Declared type BLOB must match exactly. A live column of any other type fails the
        // comparison.
        _columnsInstalledApps.put("icon_png", TableInfo.Column("icon_png", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstalledApps.put("drawer", TableInfo.Column("drawer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstalledApps.put("hidden", TableInfo.Column("hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstalledApps.put("unsuspendable", TableInfo.Column("unsuspendable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstalledApps.put("reported_at", TableInfo.Column("reported_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysInstalledApps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesInstalledApps: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoInstalledApps: TableInfo = TableInfo("installed_apps", _columnsInstalledApps, _foreignKeysInstalledApps, _indicesInstalledApps)
        val _existingInstalledApps: TableInfo = read(connection, "installed_apps")
        if (!_infoInstalledApps.equals(_existingInstalledApps)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |installed_apps(com.obtalio.core.data.db.entity.InstalledAppEntity).
              | Expected:
              |""".trimMargin() + _infoInstalledApps + """
              |
              | Found:
              |""".trimMargin() + _existingInstalledApps)
        }
        // Checks `usage_days`, the only table here with a two-column key.
        val _columnsUsageDays: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // `day` holds key position 1.
        _columnsUsageDays.put("day", TableInfo.Column("day", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Position 2 puts `package_name` second in the key, matching PRIMARY KEY(`day`,
        // `package_name`). Swapping these positions would describe a different key and fail the
        // check.
        _columnsUsageDays.put("package_name", TableInfo.Column("package_name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageDays.put("used_minutes", TableInfo.Column("used_minutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageDays.put("opens", TableInfo.Column("opens", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageDays.put("blocked_attempts", TableInfo.Column("blocked_attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageDays.put("reported_at", TableInfo.Column("reported_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUsageDays: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsageDays: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUsageDays: TableInfo = TableInfo("usage_days", _columnsUsageDays, _foreignKeysUsageDays, _indicesUsageDays)
        val _existingUsageDays: TableInfo = read(connection, "usage_days")
        if (!_infoUsageDays.equals(_existingUsageDays)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |usage_days(com.obtalio.core.data.db.entity.UsageDayEntity).
              | Expected:
              |""".trimMargin() + _infoUsageDays + """
              |
              | Found:
              |""".trimMargin() + _existingUsageDays)
        }
        // Checks `pending_mutations`.
        val _columnsPendingMutations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // notNull is true, matching the NOT NULL written after AUTOINCREMENT in createAllTables.
        _columnsPendingMutations.put("seq", TableInfo.Column("seq", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingMutations.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingMutations.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingMutations.put("client_id", TableInfo.Column("client_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingMutations.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingMutations.put("last_error", TableInfo.Column("last_error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingMutations.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingMutations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingMutations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPendingMutations: TableInfo = TableInfo("pending_mutations", _columnsPendingMutations, _foreignKeysPendingMutations, _indicesPendingMutations)
        val _existingPendingMutations: TableInfo = read(connection, "pending_mutations")
        if (!_infoPendingMutations.equals(_existingPendingMutations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_mutations(com.obtalio.core.data.db.entity.PendingMutationEntity).
              | Expected:
              |""".trimMargin() + _infoPendingMutations + """
              |
              | Found:
              |""".trimMargin() + _existingPendingMutations)
        }
        // Checks `pending_events` with the same AUTOINCREMENT key shape.
        val _columnsPendingEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPendingEvents.put("seq", TableInfo.Column("seq", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingEvents.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingEvents.put("at", TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingEvents.put("detail", TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPendingEvents: TableInfo = TableInfo("pending_events", _columnsPendingEvents, _foreignKeysPendingEvents, _indicesPendingEvents)
        val _existingPendingEvents: TableInfo = read(connection, "pending_events")
        if (!_infoPendingEvents.equals(_existingPendingEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |pending_events(com.obtalio.core.data.db.entity.PendingEventEntity).
              | Expected:
              |""".trimMargin() + _infoPendingEvents + """
              |
              | Found:
              |""".trimMargin() + _existingPendingEvents)
        }
        // Checks `commands_seen`. Only `ack_status` and `ack_detail` may be null.
        val _columnsCommandsSeen: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCommandsSeen.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommandsSeen.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommandsSeen.put("received_at", TableInfo.Column("received_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommandsSeen.put("ack_state", TableInfo.Column("ack_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommandsSeen.put("ack_status", TableInfo.Column("ack_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCommandsSeen.put("ack_detail", TableInfo.Column("ack_detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCommandsSeen: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCommandsSeen: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCommandsSeen: TableInfo = TableInfo("commands_seen", _columnsCommandsSeen, _foreignKeysCommandsSeen, _indicesCommandsSeen)
        val _existingCommandsSeen: TableInfo = read(connection, "commands_seen")
        if (!_infoCommandsSeen.equals(_existingCommandsSeen)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |commands_seen(com.obtalio.core.data.db.entity.CommandSeenEntity).
              | Expected:
              |""".trimMargin() + _infoCommandsSeen + """
              |
              | Found:
              |""".trimMargin() + _existingCommandsSeen)
        }
        // Checks `child_policy`, whose entity lives in this class's own package.
        val _columnsChildPolicy: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChildPolicy.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("mode", TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("message", TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("expires_at", TableInfo.Column("expires_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("allowed", TableInfo.Column("allowed", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("blocked", TableInfo.Column("blocked", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("hidden", TableInfo.Column("hidden", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("limits", TableInfo.Column("limits", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("study_enabled", TableInfo.Column("study_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("study_start_min", TableInfo.Column("study_start_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("study_end_min", TableInfo.Column("study_end_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("study_apps", TableInfo.Column("study_apps", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("sleep_enabled", TableInfo.Column("sleep_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("sleep_start_min", TableInfo.Column("sleep_start_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("sleep_end_min", TableInfo.Column("sleep_end_min", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("sleep_apps", TableInfo.Column("sleep_apps", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default is recorded as its SQL text, quotes included, so '[]' here corresponds to
        // DEFAULT '[]' in the CREATE statement. The two must be changed together.
        _columnsChildPolicy.put("custom_modes", TableInfo.Column("custom_modes", "TEXT", true, 0, "'[]'", TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("strict_lock_until_server", TableInfo.Column("strict_lock_until_server", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("strict_remaining_ms", TableInfo.Column("strict_remaining_ms", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("strict_anchor_elapsed", TableInfo.Column("strict_anchor_elapsed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("strict_anchor_boot", TableInfo.Column("strict_anchor_boot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("url_blocklist", TableInfo.Column("url_blocklist", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("url_allowlist", TableInfo.Column("url_allowlist", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("user_can_manage_modes", TableInfo.Column("user_can_manage_modes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default "1" corresponds to DEFAULT 1 in the CREATE statement and must be kept in
        // step with it.
        _columnsChildPolicy.put("supervisor_present", TableInfo.Column("supervisor_present", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        _columnsChildPolicy.put("received_at_server", TableInfo.Column("received_at_server", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChildPolicy: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChildPolicy: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChildPolicy: TableInfo = TableInfo("child_policy", _columnsChildPolicy, _foreignKeysChildPolicy, _indicesChildPolicy)
        val _existingChildPolicy: TableInfo = read(connection, "child_policy")
        if (!_infoChildPolicy.equals(_existingChildPolicy)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |child_policy(com.obtalio.children.data.ChildPolicyEntity).
              | Expected:
              |""".trimMargin() + _infoChildPolicy + """
              |
              | Found:
              |""".trimMargin() + _existingChildPolicy)
        }
        // Checks `child_cache`, the last table. A mismatch here is reported only if all fifteen
        // tables before it matched.
        val _columnsChildCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChildCache.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildCache.put("json", TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChildCache.put("fetched_at", TableInfo.Column("fetched_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChildCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChildCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChildCache: TableInfo = TableInfo("child_cache", _columnsChildCache, _foreignKeysChildCache, _indicesChildCache)
        val _existingChildCache: TableInfo = read(connection, "child_cache")
        if (!_infoChildCache.equals(_existingChildCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |child_cache(com.obtalio.children.data.ChildCacheEntity).
              | Expected:
              |""".trimMargin() + _infoChildCache + """
              |
              | Found:
              |""".trimMargin() + _existingChildCache)
        }
        // Reached only when all sixteen tables matched. A null message means there is nothing to
        // report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Room holds on to this delegate and calls its methods during every open.
    return _openDelegate
  }

  /**
   * Lists the tables whose writes notify observers, such as queries that re-run when their data
   * changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Empty because there are no FTS tables with shadow content tables to map.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // Empty because the schema defines no views.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Names the same sixteen tables that createAllTables creates. A table missing here would still
    // be written to, but its observers would never be told.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "rules", "sessions", "mode_settings", "custom_modes", "blocked_sites", "url_blocklist", "ssl_override_origins", "subscription_state", "hardening", "installed_apps", "usage_days", "pending_mutations", "pending_events", "commands_seen", "child_policy", "child_cache")
  }

  /**
   * Deletes all rows from the listed tables but keeps the tables, the schema and the DAO
   * instances. AUTOINCREMENT counters are kept too, because sqlite_sequence is not among the
   * cleared tables.
   */
  public override fun clearAllTables(): Unit {
    // false says no foreign keys are declared, so deletion needs no foreign-key handling around
    // it. The list must match the tracker's table list, or rows in a missing table survive a
    // clear.
    super.performClear(false, "rules", "sessions", "mode_settings", "custom_modes", "blocked_sites", "url_blocklist", "ssl_override_origins", "subscription_state", "hardening", "installed_apps", "usage_days", "pending_mutations", "pending_events", "commands_seen", "child_policy", "child_cache")
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation needs. Room checks
   * these against the converters supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    // Gets one entry per DAO, sixteen in all, matching the DAO getters below.
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each list comes from the implementation's own getRequiredConverters, so adding a
    // converter-using query to a DAO changes it without any edit here.
    _typeConvertersMap.put(RuleDao::class, RuleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SessionDao::class, SessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ModeSettingsDao::class, ModeSettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CustomModeDao::class, CustomModeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BlockedSiteDao::class, BlockedSiteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UrlBlocklistDao::class, UrlBlocklistDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SslOverrideOriginDao::class, SslOverrideOriginDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SubscriptionStateDao::class, SubscriptionStateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HardeningDao::class, HardeningDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(InstalledAppDao::class, InstalledAppDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UsageDayDao::class, UsageDayDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingMutationDao::class, PendingMutationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingEventDao::class, PendingEventDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CommandSeenDao::class, CommandSeenDao_Impl.getRequiredConverters())
    // The same-package DAOs are registered the same way as the imported ones.
    _typeConvertersMap.put(ChildPolicyDao::class, ChildPolicyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChildCacheDao::class, ChildCacheDao_Impl.getRequiredConverters())
    // A DAO left out of this map would not have its converter needs checked when the database is
    // built.
    return _typeConvertersMap
  }

  /**
   * Returns an empty set: no auto-migration specs are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Left empty, so there are no spec instances for the builder to supply.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No automatic migrations are produced. Moving from an older schema version relies on migrations
   * given to the builder or on a destructive reset.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // Stays empty whatever specs are passed in, because no auto-migrations consume them.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazy's value, building it on the first call. Every later call returns that same
   * object.
   */
  public override fun ruleDao(): RuleDao = _ruleDao.value

  /**
   * Same lazy lookup as ruleDao(). The returned instance is shared by every caller.
   */
  public override fun sessionDao(): SessionDao = _sessionDao.value

  /**
   * Builds the DAO on first call and returns that same instance afterwards.
   */
  public override fun modeSettingsDao(): ModeSettingsDao = _modeSettingsDao.value

  /**
   * Same lazy lookup; the DAO is created once per database object.
   */
  public override fun customModeDao(): CustomModeDao = _customModeDao.value

  /**
   * Returns the shared, lazily built instance.
   */
  public override fun blockedSiteDao(): BlockedSiteDao = _blockedSiteDao.value

  /**
   * Same pattern. No shown code recreates the DAO, not even clearAllTables.
   */
  public override fun urlBlocklistDao(): UrlBlocklistDao = _urlBlocklistDao.value

  /**
   * Returns the lazily built DAO for SSL override origins.
   */
  public override fun sslOverrideOriginDao(): SslOverrideOriginDao = _sslOverrideOriginDao.value

  /**
   * Returns the shared instance, built on first request.
   */
  public override fun subscriptionStateDao(): SubscriptionStateDao = _subscriptionStateDao.value

  /**
   * Same lazy lookup as the other getters.
   */
  public override fun hardeningDao(): HardeningDao = _hardeningDao.value

  /**
   * Returns the shared, lazily built DAO.
   */
  public override fun installedAppDao(): InstalledAppDao = _installedAppDao.value

  /**
   * Builds on first call and reuses the instance afterwards.
   */
  public override fun usageDayDao(): UsageDayDao = _usageDayDao.value

  /**
   * Same lazy lookup; one instance per database object.
   */
  public override fun pendingMutationDao(): PendingMutationDao = _pendingMutationDao.value

  /**
   * Returns the shared, lazily built instance.
   */
  public override fun pendingEventDao(): PendingEventDao = _pendingEventDao.value

  /**
   * Builds once and returns the same object every time.
   */
  public override fun commandSeenDao(): CommandSeenDao = _commandSeenDao.value

  /**
   * Returns the same-package policy DAO through the same lazy field pattern.
   */
  public override fun childPolicyDao(): ChildPolicyDao = _childPolicyDao.value

  /**
   * The last of the sixteen getters, each overriding an abstract accessor of ChildrenDatabase.
   */
  public override fun childCacheDao(): ChildCacheDao = _childCacheDao.value
}

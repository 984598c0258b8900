/*
 * Declares the app's Room database: fourteen entity tables at schema version 4, each served by one
 * abstract DAO accessor that Room implements in generated code. Callers get DAOs from an instance
 * of this class and never touch the tables directly. The paired constructor object below is what
 * Room's builder uses to create that instance.
 */
package com.obtalio.core.data

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.RoomDatabaseConstructor
import androidx.room.util.findAndInstantiateDatabaseImpl
import com.obtalio.core.data.db.dao.BlockedSiteDao
import com.obtalio.core.data.db.dao.CommandSeenDao
import com.obtalio.core.data.db.dao.CustomModeDao
import com.obtalio.core.data.db.dao.HardeningDao
import com.obtalio.core.data.db.dao.InstalledAppDao
import com.obtalio.core.data.db.dao.ModeSettingsDao
import com.obtalio.core.data.db.dao.PendingEventDao
import com.obtalio.core.data.db.dao.PendingMutationDao
import com.obtalio.core.data.db.dao.RuleDao
import com.obtalio.core.data.db.dao.SessionDao
import com.obtalio.core.data.db.dao.SslOverrideOriginDao
import com.obtalio.core.data.db.dao.SubscriptionStateDao
import com.obtalio.core.data.db.dao.UrlBlocklistDao
import com.obtalio.core.data.db.dao.UsageDayDao
import com.obtalio.core.data.db.entity.BlockedSiteEntity
import com.obtalio.core.data.db.entity.CommandSeenEntity
import com.obtalio.core.data.db.entity.CustomModeEntity
import com.obtalio.core.data.db.entity.HardeningEntity
import com.obtalio.core.data.db.entity.InstalledAppEntity
import com.obtalio.core.data.db.entity.ModeSettingsEntity
import com.obtalio.core.data.db.entity.PendingEventEntity
import com.obtalio.core.data.db.entity.PendingMutationEntity
import com.obtalio.core.data.db.entity.RuleEntity
import com.obtalio.core.data.db.entity.SessionEntity
import com.obtalio.core.data.db.entity.SslOverrideOriginEntity
import com.obtalio.core.data.db.entity.SubscriptionStateEntity
import com.obtalio.core.data.db.entity.UrlBlocklistEntity
import com.obtalio.core.data.db.entity.UsageDayEntity

/**
 * Room checks the version and the schema against the file on disk when it opens the database, so
 * changing any listed entity needs a version bump and a migration. With exportSchema set, Room's
 * processor writes each version's schema as JSON to the configured schema location.
 */
@Database(
    entities = [
        RuleEntity::class,
        SessionEntity::class,
        PendingEventEntity::class,
        InstalledAppEntity::class,
        BlockedSiteEntity::class,
        CustomModeEntity::class,
        ModeSettingsEntity::class,
        PendingMutationEntity::class,
        SubscriptionStateEntity::class,
        CommandSeenEntity::class,
        UrlBlocklistEntity::class,
        SslOverrideOriginEntity::class,
        UsageDayEntity::class,
        HardeningEntity::class
    ],
    version = 4,
    exportSchema = true
)
/**
 * Room's builder asks the object named here for the instance, so that object must implement
 * RoomDatabaseConstructor for exactly this class.
 */
@ConstructedBy(ObtalioDatabaseConstructor::class)
abstract class ObtalioDatabase : RoomDatabase() {
    /**
     * Room supplies the body of each accessor, and every DAO it returns works on this database's
     * connection. The order of the accessors has no effect on the schema.
     */
    abstract fun ruleDao(): RuleDao
    abstract fun sessionDao(): SessionDao
    abstract fun pendingEventDao(): PendingEventDao
    abstract fun installedAppDao(): InstalledAppDao
    abstract fun blockedSiteDao(): BlockedSiteDao
    abstract fun customModeDao(): CustomModeDao
    abstract fun modeSettingsDao(): ModeSettingsDao
    abstract fun pendingMutationDao(): PendingMutationDao
    abstract fun subscriptionStateDao(): SubscriptionStateDao
    abstract fun commandSeenDao(): CommandSeenDao
    abstract fun urlBlocklistDao(): UrlBlocklistDao
    abstract fun hardeningDao(): HardeningDao
    abstract fun sslOverrideOriginDao(): SslOverrideOriginDao
    abstract fun usageDayDao(): UsageDayDao
}

/**
 * Looks up Room's generated `ObtalioDatabase_Impl` by name, as Room's Android builder does. The app
 * builds its database from a subclass instead, so this only serves a build of this class itself.
 */
object ObtalioDatabaseConstructor : RoomDatabaseConstructor<ObtalioDatabase> {
    /**
     * The generated class is found by its naming convention, the database class name plus "_Impl",
     * and is created by reflection. Renaming or moving ObtalioDatabase therefore changes the class
     * this looks for.
     */
    override fun initialize(): ObtalioDatabase = findAndInstantiateDatabaseImpl(ObtalioDatabase::class.java)
}

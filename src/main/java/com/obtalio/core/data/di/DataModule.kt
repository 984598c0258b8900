/*
 * Builds one instance of each preference store and each repository for the whole app, through Hilt
 * in the singleton component. Stores are made from the application context, and repositories from
 * the ObtalioDatabase. Every provider is scoped @Singleton, so each type is created once, on its
 * first injection. That same instance is then handed to every later consumer.
 */
package com.obtalio.core.data.di

import android.content.Context
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.TokenStore
import com.obtalio.core.data.prefs.AdbLockStore
import com.obtalio.core.data.prefs.ClockAnchorStore
import com.obtalio.core.data.prefs.FirstRunStore
import com.obtalio.core.data.prefs.LifecycleStore
import com.obtalio.core.data.prefs.ProtectionStore
import com.obtalio.core.data.prefs.RenewalScreenStore
import com.obtalio.core.data.prefs.SessionStore
import com.obtalio.core.data.prefs.TeardownStore
import com.obtalio.core.data.repo.CommandsRepository
import com.obtalio.core.data.repo.CustomModesRepository
import com.obtalio.core.data.repo.EventsRepository
import com.obtalio.core.data.repo.HardeningRepository
import com.obtalio.core.data.repo.InstalledAppsRepository
import com.obtalio.core.data.repo.ModeSettingsRepository
import com.obtalio.core.data.repo.OutboxRepository
import com.obtalio.core.data.repo.RulesRepository
import com.obtalio.core.data.repo.SessionsRepository
import com.obtalio.core.data.repo.SiteBlocklistRepository
import com.obtalio.core.data.repo.SubscriptionRepository
import com.obtalio.core.data.repo.UsageRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DataModule {

    @Provides @Singleton
    fun provideTokenStore(@ApplicationContext context: Context): TokenStore = TokenStore(context)

    @Provides @Singleton
    fun provideSessionStore(@ApplicationContext context: Context): SessionStore = SessionStore(context)

    /**
     * Providers do not depend on one another, so their order in this object has no effect. Hilt
     * calls each one lazily, when its type is first requested.
     */
    @Provides @Singleton
    fun provideAdbLockStore(@ApplicationContext context: Context): AdbLockStore = AdbLockStore(context)

    @Provides @Singleton
    fun provideClockAnchorStore(@ApplicationContext context: Context): ClockAnchorStore = ClockAnchorStore(context)

    @Provides @Singleton
    fun provideLifecycleStore(@ApplicationContext context: Context): LifecycleStore = LifecycleStore(context)

    @Provides @Singleton
    fun provideTeardownStore(@ApplicationContext context: Context): TeardownStore = TeardownStore(context)

    @Provides @Singleton
    fun provideFirstRunStore(@ApplicationContext context: Context): FirstRunStore = FirstRunStore(context)

    @Provides @Singleton
    fun provideRenewalScreenStore(@ApplicationContext context: Context): RenewalScreenStore = RenewalScreenStore(context)

    @Provides @Singleton
    fun provideProtectionStore(@ApplicationContext context: Context): ProtectionStore = ProtectionStore(context)

    /**
     * All repositories share the one ObtalioDatabase the graph supplies. This module does not
     * provide it, so without a binding for it elsewhere in the graph Hilt fails at build time.
     */
    @Provides @Singleton
    fun provideRulesRepository(db: ObtalioDatabase): RulesRepository = RulesRepository(db)

    /**
     * Each repository gets whatever instance the graph binds for ObtalioDatabase. Whether all
     * repositories share that instance depends on how that binding is scoped.
     */
    @Provides @Singleton
    fun provideCustomModesRepository(db: ObtalioDatabase): CustomModesRepository = CustomModesRepository(db)

    @Provides @Singleton
    fun provideSessionsRepository(db: ObtalioDatabase): SessionsRepository = SessionsRepository(db)

    @Provides @Singleton
    fun provideModeSettingsRepository(db: ObtalioDatabase): ModeSettingsRepository = ModeSettingsRepository(db)

    @Provides @Singleton
    fun provideSiteBlocklistRepository(db: ObtalioDatabase): SiteBlocklistRepository = SiteBlocklistRepository(db)

    @Provides @Singleton
    fun provideSubscriptionRepository(db: ObtalioDatabase): SubscriptionRepository = SubscriptionRepository(db)

    @Provides @Singleton
    fun provideHardeningRepository(db: ObtalioDatabase): HardeningRepository = HardeningRepository(db)

    @Provides @Singleton
    fun provideInstalledAppsRepository(db: ObtalioDatabase): InstalledAppsRepository = InstalledAppsRepository(db)

    @Provides @Singleton
    fun provideUsageRepository(db: ObtalioDatabase): UsageRepository = UsageRepository(db)

    @Provides @Singleton
    fun provideOutboxRepository(db: ObtalioDatabase): OutboxRepository = OutboxRepository(db)

    @Provides @Singleton
    fun provideEventsRepository(db: ObtalioDatabase): EventsRepository = EventsRepository(db)

    @Provides @Singleton
    fun provideCommandsRepository(db: ObtalioDatabase): CommandsRepository = CommandsRepository(db)
}

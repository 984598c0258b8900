/*
 * Supplies a ModeSettingsRepository for injection by passing the ObtalioDatabase from the held
 * provider to DataModule.INSTANCE.provideModeSettingsRepository.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.ModeSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideModeSettingsRepositoryFactory implements Factory<ModeSettingsRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideModeSettingsRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ModeSettingsRepository get() {
    // The database provider and the module method are both invoked on each call; any reuse of the
    // repository happens there or in an outer cache.
    return provideModeSettingsRepository(dbProvider.get());
  }

  public static DataModule_ProvideModeSettingsRepositoryFactory create(
      Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideModeSettingsRepositoryFactory(dbProvider);
  }

  public static ModeSettingsRepository provideModeSettingsRepository(ObtalioDatabase db) {
    // Throws a NullPointerException if the module returns null, so a null repository never reaches
    // the caller.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideModeSettingsRepository(db));
  }
}

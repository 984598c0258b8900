/*
 * Supplies a HardeningRepository for injection by passing the ObtalioDatabase from the held
 * provider to DataModule.INSTANCE.provideHardeningRepository.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.HardeningRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideHardeningRepositoryFactory implements Factory<HardeningRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideHardeningRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public HardeningRepository get() {
    // The database provider is asked on every call, and the module method runs each time; whether
    // the repository is shared is decided there or by an outer cache.
    return provideHardeningRepository(dbProvider.get());
  }

  public static DataModule_ProvideHardeningRepositoryFactory create(
      Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideHardeningRepositoryFactory(dbProvider);
  }

  public static HardeningRepository provideHardeningRepository(ObtalioDatabase db) {
    // A null result from the module method throws a NullPointerException here, so a null
    // repository never escapes.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideHardeningRepository(db));
  }
}

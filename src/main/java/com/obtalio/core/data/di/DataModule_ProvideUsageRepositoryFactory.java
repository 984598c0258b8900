/*
 * Supplies a UsageRepository by passing the ObtalioDatabase from its provider to the DataModule
 * singleton and checking that the result is not null.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.UsageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideUsageRepositoryFactory implements Factory<UsageRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideUsageRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public UsageRepository get() {
    // The database provider is consulted here on every call rather than once at construction.
    return provideUsageRepository(dbProvider.get());
  }

  public static DataModule_ProvideUsageRepositoryFactory create(Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideUsageRepositoryFactory(dbProvider);
  }

  /**
   * Usable without a factory instance, with the same null check as get.
   */
  public static UsageRepository provideUsageRepository(ObtalioDatabase db) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideUsageRepository(db));
  }
}

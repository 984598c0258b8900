/*
 * Supplies a CustomModesRepository for injection by passing the ObtalioDatabase from the held
 * provider to DataModule.INSTANCE.provideCustomModesRepository.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.CustomModesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideCustomModesRepositoryFactory implements Factory<CustomModesRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideCustomModesRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CustomModesRepository get() {
    // Resolves the database and runs the module method on every call; sharing of the repository is
    // up to that method or to a scope that caches this factory.
    return provideCustomModesRepository(dbProvider.get());
  }

  public static DataModule_ProvideCustomModesRepositoryFactory create(
      Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideCustomModesRepositoryFactory(dbProvider);
  }

  public static CustomModesRepository provideCustomModesRepository(ObtalioDatabase db) {
    // A null result from the module method throws a NullPointerException here, so callers can rely
    // on a non-null repository.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCustomModesRepository(db));
  }
}

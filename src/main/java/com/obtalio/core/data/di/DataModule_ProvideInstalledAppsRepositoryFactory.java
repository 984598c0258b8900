/*
 * Supplies an InstalledAppsRepository for injection by passing the ObtalioDatabase from the held
 * provider to DataModule.INSTANCE.provideInstalledAppsRepository.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.InstalledAppsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideInstalledAppsRepositoryFactory implements Factory<InstalledAppsRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideInstalledAppsRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public InstalledAppsRepository get() {
    // Resolves the database and runs the module method on every call; sharing of the repository is
    // up to that method or to a scope that caches this factory.
    return provideInstalledAppsRepository(dbProvider.get());
  }

  public static DataModule_ProvideInstalledAppsRepositoryFactory create(
      Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideInstalledAppsRepositoryFactory(dbProvider);
  }

  public static InstalledAppsRepository provideInstalledAppsRepository(ObtalioDatabase db) {
    // Throws a NullPointerException when the module returns null, so callers can rely on a
    // non-null repository.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideInstalledAppsRepository(db));
  }
}

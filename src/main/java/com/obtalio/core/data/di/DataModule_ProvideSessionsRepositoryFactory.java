/*
 * Provides a SessionsRepository by handing the ObtalioDatabase from its provider to the DataModule
 * singleton and rejecting a null result.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.SessionsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideSessionsRepositoryFactory implements Factory<SessionsRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideSessionsRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SessionsRepository get() {
    // The database is resolved here and not in create, so creating the factory does not yet call
    // the database provider.
    return provideSessionsRepository(dbProvider.get());
  }

  public static DataModule_ProvideSessionsRepositoryFactory create(
      Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideSessionsRepositoryFactory(dbProvider);
  }

  /**
   * Throws a NullPointerException when the module method returns null.
   */
  public static SessionsRepository provideSessionsRepository(ObtalioDatabase db) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideSessionsRepository(db));
  }
}

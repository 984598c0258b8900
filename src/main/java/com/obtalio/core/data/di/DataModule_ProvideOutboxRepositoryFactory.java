/*
 * Supplies an OutboxRepository for injection by passing the ObtalioDatabase from the held provider
 * to DataModule.INSTANCE.provideOutboxRepository.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.OutboxRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideOutboxRepositoryFactory implements Factory<OutboxRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideOutboxRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public OutboxRepository get() {
    // The database provider is asked on every call, and the module method runs each time; whether
    // the repository is shared is decided there or by an outer cache.
    return provideOutboxRepository(dbProvider.get());
  }

  public static DataModule_ProvideOutboxRepositoryFactory create(Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideOutboxRepositoryFactory(dbProvider);
  }

  public static OutboxRepository provideOutboxRepository(ObtalioDatabase db) {
    // A null result from the module method throws a NullPointerException here, so callers never
    // receive a null repository.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideOutboxRepository(db));
  }
}

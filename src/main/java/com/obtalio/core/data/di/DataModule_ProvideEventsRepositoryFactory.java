/*
 * Supplies an EventsRepository for injection by passing the ObtalioDatabase from the held provider
 * to DataModule.INSTANCE.provideEventsRepository.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.EventsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideEventsRepositoryFactory implements Factory<EventsRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideEventsRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public EventsRepository get() {
    // The database provider and the module method are both invoked on each call; any reuse of the
    // repository happens there or in an outer cache.
    return provideEventsRepository(dbProvider.get());
  }

  public static DataModule_ProvideEventsRepositoryFactory create(Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideEventsRepositoryFactory(dbProvider);
  }

  public static EventsRepository provideEventsRepository(ObtalioDatabase db) {
    // Throws a NullPointerException when the module returns null, so a null repository never
    // reaches the caller.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideEventsRepository(db));
  }
}

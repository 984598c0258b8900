/*
 * Yields a SubscriptionRepository that the DataModule singleton makes from an ObtalioDatabase,
 * taken from its provider at the moment get runs.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.SubscriptionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideSubscriptionRepositoryFactory implements Factory<SubscriptionRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideSubscriptionRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SubscriptionRepository get() {
    // No instance is kept here: every call goes back to the provider and the module, so any reuse
    // has to come from outside this class.
    return provideSubscriptionRepository(dbProvider.get());
  }

  public static DataModule_ProvideSubscriptionRepositoryFactory create(
      Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideSubscriptionRepositoryFactory(dbProvider);
  }

  public static SubscriptionRepository provideSubscriptionRepository(ObtalioDatabase db) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideSubscriptionRepository(db));
  }
}

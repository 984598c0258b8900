/*
 * Builds a RulesRepository from the ObtalioDatabase by delegating to the DataModule singleton. The
 * database is taken from its provider only when get runs.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.RulesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideRulesRepositoryFactory implements Factory<RulesRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideRulesRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RulesRepository get() {
    return provideRulesRepository(dbProvider.get());
  }

  public static DataModule_ProvideRulesRepositoryFactory create(Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideRulesRepositoryFactory(dbProvider);
  }

  /**
   * Static, so the same null-checked construction can be used without a factory instance. A null
   * from the module fails here with a NullPointerException.
   */
  public static RulesRepository provideRulesRepository(ObtalioDatabase db) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideRulesRepository(db));
  }
}

/*
 * Supplies a SiteBlocklistRepository: get pulls an ObtalioDatabase from the provider and passes it
 * to the DataModule singleton, whose result must not be null.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.SiteBlocklistRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideSiteBlocklistRepositoryFactory implements Factory<SiteBlocklistRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideSiteBlocklistRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SiteBlocklistRepository get() {
    return provideSiteBlocklistRepository(dbProvider.get());
  }

  public static DataModule_ProvideSiteBlocklistRepositoryFactory create(
      Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideSiteBlocklistRepositoryFactory(dbProvider);
  }

  /**
   * Can be called directly with a database when no provider is at hand. checkNotNullFromProvides
   * turns a null from the module into a NullPointerException instead of returning it.
   */
  public static SiteBlocklistRepository provideSiteBlocklistRepository(ObtalioDatabase db) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideSiteBlocklistRepository(db));
  }
}

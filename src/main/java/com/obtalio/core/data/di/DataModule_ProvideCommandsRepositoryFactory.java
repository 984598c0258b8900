/*
 * Supplies a CommandsRepository for injection by passing the ObtalioDatabase from the held
 * provider to DataModule.INSTANCE.provideCommandsRepository.
 */
package com.obtalio.core.data.di;

import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.repo.CommandsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideCommandsRepositoryFactory implements Factory<CommandsRepository> {
  private final Provider<ObtalioDatabase> dbProvider;

  private DataModule_ProvideCommandsRepositoryFactory(Provider<ObtalioDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CommandsRepository get() {
    // The database provider is asked on every call, and the module method runs each time; whether
    // the repository is shared is decided there or by an outer cache.
    return provideCommandsRepository(dbProvider.get());
  }

  public static DataModule_ProvideCommandsRepositoryFactory create(
      Provider<ObtalioDatabase> dbProvider) {
    return new DataModule_ProvideCommandsRepositoryFactory(dbProvider);
  }

  public static CommandsRepository provideCommandsRepository(ObtalioDatabase db) {
    // Throws a NullPointerException if the module returns null, so a null repository never
    // escapes.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideCommandsRepository(db));
  }
}

/*
 * Serves requests for ObtalioDatabase by resolving ChildrenDatabase from its provider and routing
 * it through ChildrenBindingsModule.provideDatabase. create stores only the provider, and each get
 * resolves it again.
 */
package com.obtalio.children.di;

import com.obtalio.children.data.ChildrenDatabase;
import com.obtalio.core.data.ObtalioDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Lets code that asks for ObtalioDatabase be served through the ChildrenDatabase binding.
 */
public final class ChildrenBindingsModule_ProvideDatabaseFactory implements Factory<ObtalioDatabase> {
  private final Provider<ChildrenDatabase> databaseProvider;

  private ChildrenBindingsModule_ProvideDatabaseFactory(
      Provider<ChildrenDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ObtalioDatabase get() {
    // This factory keeps no instance of its own, so whether repeated calls return the same
    // database depends on the ChildrenDatabase provider it was given.
    return provideDatabase(databaseProvider.get());
  }

  public static ChildrenBindingsModule_ProvideDatabaseFactory create(
      Provider<ChildrenDatabase> databaseProvider) {
    return new ChildrenBindingsModule_ProvideDatabaseFactory(databaseProvider);
  }

  public static ObtalioDatabase provideDatabase(ChildrenDatabase database) {
    return Preconditions.checkNotNullFromProvides(ChildrenBindingsModule.INSTANCE.provideDatabase(database));
  }
}

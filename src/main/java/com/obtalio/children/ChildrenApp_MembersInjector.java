/*
 * Fills the two injectable fields of a ChildrenApp instance from providers captured at
 * construction. Instances come only from create, as the constructor is private. Each injectMembers
 * call asks both providers afresh, sync bootstrap before database, and passes the values to the
 * static setters.
 */
package com.obtalio.children;

import com.obtalio.children.data.ChildrenDatabase;
import com.obtalio.children.sync.ChildSyncBootstrap;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ChildrenApp_MembersInjector implements MembersInjector<ChildrenApp> {
  private final Provider<ChildSyncBootstrap> syncBootstrapProvider;

  private final Provider<ChildrenDatabase> databaseProvider;

  private ChildrenApp_MembersInjector(Provider<ChildSyncBootstrap> syncBootstrapProvider,
      Provider<ChildrenDatabase> databaseProvider) {
    this.syncBootstrapProvider = syncBootstrapProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public void injectMembers(ChildrenApp instance) {
    // Each call gets a new value from each provider, so whether instances are shared between calls
    // depends on the providers.
    injectSyncBootstrap(instance, syncBootstrapProvider.get());
    injectDatabase(instance, databaseProvider.get());
  }

  public static MembersInjector<ChildrenApp> create(
      Provider<ChildSyncBootstrap> syncBootstrapProvider,
      Provider<ChildrenDatabase> databaseProvider) {
    return new ChildrenApp_MembersInjector(syncBootstrapProvider, databaseProvider);
  }

  public static void injectSyncBootstrap(ChildrenApp instance,
      ChildSyncBootstrap syncBootstrap) {
    // Assigns without a null check, so the field must be visible within this package.
    instance.syncBootstrap = syncBootstrap;
  }

  public static void injectDatabase(ChildrenApp instance, ChildrenDatabase database) {
    instance.database = database;
  }
}

/*
 * Builds a ChildDashboardCache for dependency injection from two stored providers, one for the
 * database and one for the Json serializer. create only keeps the providers, and nothing is
 * resolved until get is called.
 */
package com.obtalio.children.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class ChildDashboardCache_Factory implements Factory<ChildDashboardCache> {
  private final Provider<ChildrenDatabase> dbProvider;

  private final Provider<Json> jsonProvider;

  private ChildDashboardCache_Factory(Provider<ChildrenDatabase> dbProvider,
      Provider<Json> jsonProvider) {
    this.dbProvider = dbProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ChildDashboardCache get() {
    // Resolves the database provider before the Json provider and then builds a new cache, so each
    // call to get yields a fresh object from newInstance.
    return newInstance(dbProvider.get(), jsonProvider.get());
  }

  public static ChildDashboardCache_Factory create(Provider<ChildrenDatabase> dbProvider,
      Provider<Json> jsonProvider) {
    return new ChildDashboardCache_Factory(dbProvider, jsonProvider);
  }

  public static ChildDashboardCache newInstance(ChildrenDatabase db, Json json) {
    return new ChildDashboardCache(db, json);
  }
}

/*
 * Builds LinkViewModel objects for Dagger from six providers: a Context, the dashboard cache, the
 * outbox repository, the sync coordinator, the mutation outcomes and a Json instance. create only
 * stores the providers. Each get call resolves all six and passes the values to newInstance, which
 * calls the LinkViewModel constructor in that same order. Whether those values are shared or new
 * on each call depends on how each provider is scoped, not on this class.
 */
package com.obtalio.children.ui.link;

import android.content.Context;

import com.obtalio.children.data.ChildDashboardCache;
import com.obtalio.children.sync.ChildMutationOutcomes;
import com.obtalio.children.sync.ChildSyncCoordinator;
import com.obtalio.core.data.repo.OutboxRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class LinkViewModel_Factory implements Factory<LinkViewModel> {
  /**
   * Providers are held instead of resolved values, so nothing is fetched until get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ChildDashboardCache> cacheProvider;

  private final Provider<OutboxRepository> outboxProvider;

  private final Provider<ChildSyncCoordinator> coordinatorProvider;

  private final Provider<ChildMutationOutcomes> outcomesProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Private, so instances come only from create.
   */
  private LinkViewModel_Factory(Provider<Context> contextProvider,
      Provider<ChildDashboardCache> cacheProvider, Provider<OutboxRepository> outboxProvider,
      Provider<ChildSyncCoordinator> coordinatorProvider,
      Provider<ChildMutationOutcomes> outcomesProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.outboxProvider = outboxProvider;
    this.coordinatorProvider = coordinatorProvider;
    this.outcomesProvider = outcomesProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public LinkViewModel get() {
    // Every call asks all six providers again and returns a new LinkViewModel; nothing is cached
    // here.
    return newInstance(contextProvider.get(), cacheProvider.get(), outboxProvider.get(), coordinatorProvider.get(), outcomesProvider.get(), jsonProvider.get());
  }

  public static LinkViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ChildDashboardCache> cacheProvider, Provider<OutboxRepository> outboxProvider,
      Provider<ChildSyncCoordinator> coordinatorProvider,
      Provider<ChildMutationOutcomes> outcomesProvider, Provider<Json> jsonProvider) {
    return new LinkViewModel_Factory(contextProvider, cacheProvider, outboxProvider, coordinatorProvider, outcomesProvider, jsonProvider);
  }

  public static LinkViewModel newInstance(Context context, ChildDashboardCache cache,
      OutboxRepository outbox, ChildSyncCoordinator coordinator, ChildMutationOutcomes outcomes,
      Json json) {
    // No null checks happen here, so whatever the caller passes reaches the constructor unchanged.
    return new LinkViewModel(context, cache, outbox, coordinator, outcomes, json);
  }
}

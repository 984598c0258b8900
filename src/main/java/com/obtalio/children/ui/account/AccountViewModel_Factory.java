/*
 * Builds AccountViewModel instances on demand from five providers. create stores the providers,
 * get pulls one value from each in constructor order and passes them to newInstance, and
 * newInstance calls the AccountViewModel constructor directly. Because newInstance needs no
 * factory, it can also be called with values already in hand.
 */
package com.obtalio.children.ui.account;

import android.content.Context;

import com.obtalio.children.data.ChildDashboardCache;
import com.obtalio.children.sync.ChildSyncCoordinator;
import com.obtalio.core.data.repo.OutboxRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class AccountViewModel_Factory implements Factory<AccountViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ChildDashboardCache> cacheProvider;

  private final Provider<OutboxRepository> outboxProvider;

  private final Provider<ChildSyncCoordinator> coordinatorProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Private, so create is the only way to build the factory; each provider is kept unresolved
   * until get runs.
   */
  private AccountViewModel_Factory(Provider<Context> contextProvider,
      Provider<ChildDashboardCache> cacheProvider, Provider<OutboxRepository> outboxProvider,
      Provider<ChildSyncCoordinator> coordinatorProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
    this.outboxProvider = outboxProvider;
    this.coordinatorProvider = coordinatorProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public AccountViewModel get() {
    // Each call resolves all five providers again, in the order the AccountViewModel constructor
    // expects: context, cache, outbox, coordinator, json. Whether the resolved objects are shared
    // depends on how those types are bound.
    return newInstance(contextProvider.get(), cacheProvider.get(), outboxProvider.get(), coordinatorProvider.get(), jsonProvider.get());
  }

  public static AccountViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ChildDashboardCache> cacheProvider, Provider<OutboxRepository> outboxProvider,
      Provider<ChildSyncCoordinator> coordinatorProvider, Provider<Json> jsonProvider) {
    return new AccountViewModel_Factory(contextProvider, cacheProvider, outboxProvider, coordinatorProvider, jsonProvider);
  }

  public static AccountViewModel newInstance(Context context, ChildDashboardCache cache,
      OutboxRepository outbox, ChildSyncCoordinator coordinator, Json json) {
    return new AccountViewModel(context, cache, outbox, coordinator, json);
  }
}

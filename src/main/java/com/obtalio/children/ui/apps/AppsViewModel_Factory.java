/*
 * Creates AppsViewModel from a ChildAppsFeed, a dashboard cache and a lapse store, each drawn from
 * its provider. get resolves the providers on every call and passes them to newInstance, which
 * calls the constructor.
 */
package com.obtalio.children.ui.apps;

import com.obtalio.children.data.ChildDashboardCache;
import com.obtalio.children.sync.ChildLapseStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppsViewModel_Factory implements Factory<AppsViewModel> {
  private final Provider<ChildAppsFeed> feedProvider;

  private final Provider<ChildDashboardCache> cacheProvider;

  private final Provider<ChildLapseStore> lapseProvider;

  /**
   * Private; instances come only from create.
   */
  private AppsViewModel_Factory(Provider<ChildAppsFeed> feedProvider,
      Provider<ChildDashboardCache> cacheProvider, Provider<ChildLapseStore> lapseProvider) {
    this.feedProvider = feedProvider;
    this.cacheProvider = cacheProvider;
    this.lapseProvider = lapseProvider;
  }

  @Override
  public AppsViewModel get() {
    // Argument order matches the AppsViewModel constructor: feed, cache, lapse. Because
    // newInstance uses new, every call returns a new view model.
    return newInstance(feedProvider.get(), cacheProvider.get(), lapseProvider.get());
  }

  public static AppsViewModel_Factory create(Provider<ChildAppsFeed> feedProvider,
      Provider<ChildDashboardCache> cacheProvider, Provider<ChildLapseStore> lapseProvider) {
    return new AppsViewModel_Factory(feedProvider, cacheProvider, lapseProvider);
  }

  public static AppsViewModel newInstance(ChildAppsFeed feed, ChildDashboardCache cache,
      ChildLapseStore lapse) {
    return new AppsViewModel(feed, cache, lapse);
  }
}

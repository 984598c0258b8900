/*
 * Creates HomeViewModel from a dashboard cache, a sync coordinator and a lapse store. create keeps
 * the three providers, and get resolves each one once per call and passes them to newInstance.
 * newInstance invokes the constructor directly and can also be used with values already in hand.
 */
package com.obtalio.children.ui.home;

import com.obtalio.children.data.ChildDashboardCache;
import com.obtalio.children.sync.ChildLapseStore;
import com.obtalio.children.sync.ChildSyncCoordinator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<ChildDashboardCache> cacheProvider;

  private final Provider<ChildSyncCoordinator> coordinatorProvider;

  private final Provider<ChildLapseStore> lapseProvider;

  /**
   * Private; only create builds this factory.
   */
  private HomeViewModel_Factory(Provider<ChildDashboardCache> cacheProvider,
      Provider<ChildSyncCoordinator> coordinatorProvider, Provider<ChildLapseStore> lapseProvider) {
    this.cacheProvider = cacheProvider;
    this.coordinatorProvider = coordinatorProvider;
    this.lapseProvider = lapseProvider;
  }

  @Override
  public HomeViewModel get() {
    // The order must stay cache, coordinator, lapse to match the HomeViewModel constructor. Every
    // call returns a new view model.
    return newInstance(cacheProvider.get(), coordinatorProvider.get(), lapseProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<ChildDashboardCache> cacheProvider,
      Provider<ChildSyncCoordinator> coordinatorProvider, Provider<ChildLapseStore> lapseProvider) {
    return new HomeViewModel_Factory(cacheProvider, coordinatorProvider, lapseProvider);
  }

  public static HomeViewModel newInstance(ChildDashboardCache cache,
      ChildSyncCoordinator coordinator, ChildLapseStore lapse) {
    return new HomeViewModel(cache, coordinator, lapse);
  }
}

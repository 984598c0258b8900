/*
 * Builds ReportsViewModel instances for injection: get() pulls a ChildDashboardCache from the held
 * provider and passes it to newInstance, which calls the constructor directly.
 */
package com.obtalio.children.ui.reports;

import com.obtalio.children.data.ChildDashboardCache;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReportsViewModel_Factory implements Factory<ReportsViewModel> {
  private final Provider<ChildDashboardCache> cacheProvider;

  private ReportsViewModel_Factory(Provider<ChildDashboardCache> cacheProvider) {
    this.cacheProvider = cacheProvider;
  }

  @Override
  public ReportsViewModel get() {
    // The provider is asked on every call, so each get() yields a new ViewModel.
    return newInstance(cacheProvider.get());
  }

  public static ReportsViewModel_Factory create(Provider<ChildDashboardCache> cacheProvider) {
    return new ReportsViewModel_Factory(cacheProvider);
  }

  public static ReportsViewModel newInstance(ChildDashboardCache cache) {
    return new ReportsViewModel(cache);
  }
}

/*
 * Builds SupervisorViewModel instances for injection: get() pulls a ChildDashboardCache from the
 * held provider and passes it to newInstance, which calls the constructor directly.
 */
package com.obtalio.children.ui.supervisor;

import com.obtalio.children.data.ChildDashboardCache;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SupervisorViewModel_Factory implements Factory<SupervisorViewModel> {
  private final Provider<ChildDashboardCache> cacheProvider;

  private SupervisorViewModel_Factory(Provider<ChildDashboardCache> cacheProvider) {
    this.cacheProvider = cacheProvider;
  }

  @Override
  public SupervisorViewModel get() {
    // The provider is asked on every call, so each get() yields a new ViewModel.
    return newInstance(cacheProvider.get());
  }

  public static SupervisorViewModel_Factory create(Provider<ChildDashboardCache> cacheProvider) {
    return new SupervisorViewModel_Factory(cacheProvider);
  }

  public static SupervisorViewModel newInstance(ChildDashboardCache cache) {
    return new SupervisorViewModel(cache);
  }
}

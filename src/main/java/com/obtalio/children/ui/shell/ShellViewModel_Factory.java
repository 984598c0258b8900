/*
 * Builds ShellViewModel instances for injection from five providers: a dashboard cache, a token
 * store, a sync coordinator, a lapse store and a device owner manager. create wraps the providers,
 * and get() resolves each one and hands the values to newInstance, which calls the constructor
 * with the same parameter order.
 */
package com.obtalio.children.ui.shell;

import com.obtalio.children.data.ChildDashboardCache;
import com.obtalio.children.sync.ChildLapseStore;
import com.obtalio.children.sync.ChildSyncCoordinator;
import com.obtalio.core.data.TokenStore;
import com.obtalio.core.engine.policy.DeviceOwnerManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShellViewModel_Factory implements Factory<ShellViewModel> {
  private final Provider<ChildDashboardCache> cacheProvider;

  private final Provider<TokenStore> tokensProvider;

  private final Provider<ChildSyncCoordinator> coordinatorProvider;

  private final Provider<ChildLapseStore> lapseProvider;

  private final Provider<DeviceOwnerManager> deviceOwnerProvider;

  private ShellViewModel_Factory(Provider<ChildDashboardCache> cacheProvider,
      Provider<TokenStore> tokensProvider, Provider<ChildSyncCoordinator> coordinatorProvider,
      Provider<ChildLapseStore> lapseProvider, Provider<DeviceOwnerManager> deviceOwnerProvider) {
    this.cacheProvider = cacheProvider;
    this.tokensProvider = tokensProvider;
    this.coordinatorProvider = coordinatorProvider;
    this.lapseProvider = lapseProvider;
    this.deviceOwnerProvider = deviceOwnerProvider;
  }

  @Override
  public ShellViewModel get() {
    // Each provider is asked on every call, left to right in argument order, so every get() builds
    // a new ViewModel; whether the dependencies themselves are shared depends on how each provider
    // is scoped.
    return newInstance(cacheProvider.get(), tokensProvider.get(), coordinatorProvider.get(), lapseProvider.get(), deviceOwnerProvider.get());
  }

  public static ShellViewModel_Factory create(Provider<ChildDashboardCache> cacheProvider,
      Provider<TokenStore> tokensProvider, Provider<ChildSyncCoordinator> coordinatorProvider,
      Provider<ChildLapseStore> lapseProvider,
      Provider<DeviceOwnerManager> deviceOwnerProvider) {
    return new ShellViewModel_Factory(cacheProvider, tokensProvider, coordinatorProvider, lapseProvider, deviceOwnerProvider);
  }

  /**
   * Lets callers build the ViewModel without providers; arguments follow the constructor's order
   * of cache, tokens, coordinator, lapse store, device owner.
   */
  public static ShellViewModel newInstance(ChildDashboardCache cache, TokenStore tokens,
      ChildSyncCoordinator coordinator, ChildLapseStore lapse, DeviceOwnerManager deviceOwner) {
    return new ShellViewModel(cache, tokens, coordinator, lapse, deviceOwner);
  }
}

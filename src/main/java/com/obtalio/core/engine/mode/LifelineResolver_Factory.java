/*
 * Supplies LifelineResolver instances to Dagger: create() stores providers for a Context, a
 * DeviceOwnerManager and a RenewalScreenStore. get() resolves all three and builds the resolver
 * through newInstance. newInstance can also be called directly with ready objects, which skips the
 * providers entirely.
 */
package com.obtalio.core.engine.mode;

import android.content.Context;

import com.obtalio.core.data.prefs.RenewalScreenStore;
import com.obtalio.core.engine.policy.DeviceOwnerManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LifelineResolver_Factory implements Factory<LifelineResolver> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceOwnerManager> deviceOwnerManagerProvider;

  private final Provider<RenewalScreenStore> storeProvider;

  private LifelineResolver_Factory(Provider<Context> contextProvider,
      Provider<DeviceOwnerManager> deviceOwnerManagerProvider,
      Provider<RenewalScreenStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.deviceOwnerManagerProvider = deviceOwnerManagerProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public LifelineResolver get() {
    // Each call resolves the three providers afresh and returns a new LifelineResolver. Whether
    // those providers hand back shared objects depends on how they were bound, not on this
    // factory.
    return newInstance(contextProvider.get(), deviceOwnerManagerProvider.get(), storeProvider.get());
  }

  public static LifelineResolver_Factory create(Provider<Context> contextProvider,
      Provider<DeviceOwnerManager> deviceOwnerManagerProvider,
      Provider<RenewalScreenStore> storeProvider) {
    return new LifelineResolver_Factory(contextProvider, deviceOwnerManagerProvider, storeProvider);
  }

  public static LifelineResolver newInstance(Context context, DeviceOwnerManager deviceOwnerManager,
      RenewalScreenStore store) {
    return new LifelineResolver(context, deviceOwnerManager, store);
  }
}

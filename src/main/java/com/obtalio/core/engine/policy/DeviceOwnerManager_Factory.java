/*
 * Creates DeviceOwnerManager objects from a Context provider for Dagger. get() reads the provider
 * and delegates to newInstance, the only place in this file where the constructor is called.
 */
package com.obtalio.core.engine.policy;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DeviceOwnerManager_Factory implements Factory<DeviceOwnerManager> {
  private final Provider<Context> contextProvider;

  private DeviceOwnerManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceOwnerManager get() {
    // A new DeviceOwnerManager is made on every get(), since nothing is cached here.
    return newInstance(contextProvider.get());
  }

  public static DeviceOwnerManager_Factory create(Provider<Context> contextProvider) {
    return new DeviceOwnerManager_Factory(contextProvider);
  }

  public static DeviceOwnerManager newInstance(Context context) {
    return new DeviceOwnerManager(context);
  }
}

/*
 * Builds AdbLockScheduler objects for Dagger: get() pulls a Context and an AdbLockStore from the
 * two providers stored by create() and passes them to newInstance, which calls the constructor.
 * Each get() call produces a new scheduler, and the factory itself keeps no instance.
 */
package com.obtalio.core.engine.hardening;

import android.content.Context;

import com.obtalio.core.data.prefs.AdbLockStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AdbLockScheduler_Factory implements Factory<AdbLockScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<AdbLockStore> storeProvider;

  private AdbLockScheduler_Factory(Provider<Context> contextProvider,
      Provider<AdbLockStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public AdbLockScheduler get() {
    // Java evaluates arguments left to right, so the Context provider is asked before the store
    // provider, and both are asked again on every get().
    return newInstance(contextProvider.get(), storeProvider.get());
  }

  public static AdbLockScheduler_Factory create(Provider<Context> contextProvider,
      Provider<AdbLockStore> storeProvider) {
    return new AdbLockScheduler_Factory(contextProvider, storeProvider);
  }

  public static AdbLockScheduler newInstance(Context context, AdbLockStore store) {
    return new AdbLockScheduler(context, store);
  }
}

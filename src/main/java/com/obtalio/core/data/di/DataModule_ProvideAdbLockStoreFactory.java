/*
 * Supplies an AdbLockStore for injection by passing the Context from the held provider to
 * DataModule.INSTANCE.provideAdbLockStore.
 */
package com.obtalio.core.data.di;

import android.content.Context;

import com.obtalio.core.data.prefs.AdbLockStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideAdbLockStoreFactory implements Factory<AdbLockStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideAdbLockStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AdbLockStore get() {
    // Calls the module method again on every get(); any reuse of the store is up to that method or
    // to whatever caches this factory.
    return provideAdbLockStore(contextProvider.get());
  }

  public static DataModule_ProvideAdbLockStoreFactory create(Provider<Context> contextProvider) {
    return new DataModule_ProvideAdbLockStoreFactory(contextProvider);
  }

  public static AdbLockStore provideAdbLockStore(Context context) {
    // Throws a NullPointerException if the module method returns null, so callers never receive a
    // null store.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideAdbLockStore(context));
  }
}

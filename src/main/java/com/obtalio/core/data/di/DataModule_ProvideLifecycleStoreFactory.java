/*
 * Supplies a LifecycleStore for injection by passing the Context from the held provider to
 * DataModule.INSTANCE.provideLifecycleStore.
 */
package com.obtalio.core.data.di;

import android.content.Context;

import com.obtalio.core.data.prefs.LifecycleStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideLifecycleStoreFactory implements Factory<LifecycleStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideLifecycleStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LifecycleStore get() {
    // The Context is fetched fresh on each call and the module method runs each time; reuse
    // depends on that method or on an outer cache.
    return provideLifecycleStore(contextProvider.get());
  }

  public static DataModule_ProvideLifecycleStoreFactory create(Provider<Context> contextProvider) {
    return new DataModule_ProvideLifecycleStoreFactory(contextProvider);
  }

  public static LifecycleStore provideLifecycleStore(Context context) {
    // A null result from the module method throws a NullPointerException here instead of reaching
    // the caller.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideLifecycleStore(context));
  }
}

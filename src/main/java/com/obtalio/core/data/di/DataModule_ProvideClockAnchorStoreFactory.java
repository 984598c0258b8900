/*
 * Supplies a ClockAnchorStore for injection by passing the Context from the held provider to
 * DataModule.INSTANCE.provideClockAnchorStore.
 */
package com.obtalio.core.data.di;

import android.content.Context;

import com.obtalio.core.data.prefs.ClockAnchorStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideClockAnchorStoreFactory implements Factory<ClockAnchorStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideClockAnchorStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ClockAnchorStore get() {
    // The Context is fetched fresh on each call and the module method runs each time; reuse
    // depends on that method or on an outer cache.
    return provideClockAnchorStore(contextProvider.get());
  }

  public static DataModule_ProvideClockAnchorStoreFactory create(
      Provider<Context> contextProvider) {
    return new DataModule_ProvideClockAnchorStoreFactory(contextProvider);
  }

  public static ClockAnchorStore provideClockAnchorStore(Context context) {
    // A null result from the module method throws a NullPointerException here instead of reaching
    // the caller.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideClockAnchorStore(context));
  }
}

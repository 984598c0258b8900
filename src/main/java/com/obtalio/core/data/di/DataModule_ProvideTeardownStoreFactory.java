/*
 * Provides a TeardownStore that the DataModule singleton builds from a Context, looked up from its
 * provider on each get call.
 */
package com.obtalio.core.data.di;

import android.content.Context;

import com.obtalio.core.data.prefs.TeardownStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideTeardownStoreFactory implements Factory<TeardownStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideTeardownStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TeardownStore get() {
    return provideTeardownStore(contextProvider.get());
  }

  /**
   * This is the only way to obtain the factory, since the constructor is private.
   */
  public static DataModule_ProvideTeardownStoreFactory create(Provider<Context> contextProvider) {
    return new DataModule_ProvideTeardownStoreFactory(contextProvider);
  }

  /**
   * A null from the module is not passed on, because the check throws a NullPointerException.
   */
  public static TeardownStore provideTeardownStore(Context context) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideTeardownStore(context));
  }
}

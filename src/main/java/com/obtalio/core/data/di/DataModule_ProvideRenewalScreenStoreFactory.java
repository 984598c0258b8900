/*
 * Hands out RenewalScreenStore instances that the DataModule singleton builds from a Context. get
 * resolves the Context each time it is called, so this factory caches no store.
 */
package com.obtalio.core.data.di;

import android.content.Context;

import com.obtalio.core.data.prefs.RenewalScreenStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideRenewalScreenStoreFactory implements Factory<RenewalScreenStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideRenewalScreenStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RenewalScreenStore get() {
    return provideRenewalScreenStore(contextProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to build the factory. It keeps the
   * provider without calling it.
   */
  public static DataModule_ProvideRenewalScreenStoreFactory create(
      Provider<Context> contextProvider) {
    return new DataModule_ProvideRenewalScreenStoreFactory(contextProvider);
  }

  public static RenewalScreenStore provideRenewalScreenStore(Context context) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideRenewalScreenStore(context));
  }
}

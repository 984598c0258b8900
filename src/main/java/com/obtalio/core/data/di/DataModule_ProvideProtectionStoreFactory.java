/*
 * Supplies a ProtectionStore by passing a Context to the DataModule singleton's provider method.
 * The Context is fetched from its provider only when get runs.
 */
package com.obtalio.core.data.di;

import android.content.Context;

import com.obtalio.core.data.prefs.ProtectionStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideProtectionStoreFactory implements Factory<ProtectionStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideProtectionStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProtectionStore get() {
    return provideProtectionStore(contextProvider.get());
  }

  public static DataModule_ProvideProtectionStoreFactory create(Provider<Context> contextProvider) {
    return new DataModule_ProvideProtectionStoreFactory(contextProvider);
  }

  public static ProtectionStore provideProtectionStore(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never receive a null store.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideProtectionStore(context));
  }
}

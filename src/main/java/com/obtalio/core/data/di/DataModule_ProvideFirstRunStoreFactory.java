/*
 * Supplies a FirstRunStore for injection by passing the Context from the held provider to
 * DataModule.INSTANCE.provideFirstRunStore.
 */
package com.obtalio.core.data.di;

import android.content.Context;

import com.obtalio.core.data.prefs.FirstRunStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideFirstRunStoreFactory implements Factory<FirstRunStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideFirstRunStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FirstRunStore get() {
    // Calls the module method again on every get(); any reuse of the store is up to that method or
    // to whatever caches this factory.
    return provideFirstRunStore(contextProvider.get());
  }

  public static DataModule_ProvideFirstRunStoreFactory create(Provider<Context> contextProvider) {
    return new DataModule_ProvideFirstRunStoreFactory(contextProvider);
  }

  public static FirstRunStore provideFirstRunStore(Context context) {
    // Throws a NullPointerException if the module method returns null, so callers never receive a
    // null store.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideFirstRunStore(context));
  }
}

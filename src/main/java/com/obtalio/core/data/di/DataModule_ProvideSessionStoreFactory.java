/*
 * Supplies a SessionStore that the DataModule singleton creates from a Context. The factory holds
 * only the Context provider and builds nothing until get is called.
 */
package com.obtalio.core.data.di;

import android.content.Context;

import com.obtalio.core.data.prefs.SessionStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideSessionStoreFactory implements Factory<SessionStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideSessionStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionStore get() {
    // Each call asks the provider for a Context and the module for a store again, so any reuse
    // depends on those two.
    return provideSessionStore(contextProvider.get());
  }

  public static DataModule_ProvideSessionStoreFactory create(Provider<Context> contextProvider) {
    return new DataModule_ProvideSessionStoreFactory(contextProvider);
  }

  public static SessionStore provideSessionStore(Context context) {
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideSessionStore(context));
  }
}

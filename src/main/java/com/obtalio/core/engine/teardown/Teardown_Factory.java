/*
 * Builds Teardown objects from a Context, a TeardownStore and a SessionEngine: get() resolves each
 * provider and passes the results to newInstance. Because the SessionEngine comes from a provider,
 * building a Teardown also triggers whatever that provider needs. When it is bound to
 * SessionEngine_Factory, that means that factory's own four dependencies.
 */
package com.obtalio.core.engine.teardown;

import android.content.Context;

import com.obtalio.core.data.prefs.TeardownStore;
import com.obtalio.core.engine.session.SessionEngine;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class Teardown_Factory implements Factory<Teardown> {
  private final Provider<Context> contextProvider;

  private final Provider<TeardownStore> storeProvider;

  // Named sessionsProvider, yet it yields a SessionEngine, not the SessionsRepository that
  // SessionEngine_Factory keeps under the same field name.
  private final Provider<SessionEngine> sessionsProvider;

  private Teardown_Factory(Provider<Context> contextProvider, Provider<TeardownStore> storeProvider,
      Provider<SessionEngine> sessionsProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.sessionsProvider = sessionsProvider;
  }

  @Override
  public Teardown get() {
    return newInstance(contextProvider.get(), storeProvider.get(), sessionsProvider.get());
  }

  public static Teardown_Factory create(Provider<Context> contextProvider,
      Provider<TeardownStore> storeProvider, Provider<SessionEngine> sessionsProvider) {
    return new Teardown_Factory(contextProvider, storeProvider, sessionsProvider);
  }

  public static Teardown newInstance(Context context, TeardownStore store, SessionEngine sessions) {
    return new Teardown(context, store, sessions);
  }
}

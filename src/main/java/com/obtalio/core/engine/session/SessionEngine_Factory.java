/*
 * Assembles a SessionEngine from four dependencies: a Context, a SessionsRepository, a
 * ModeSettingsRepository and a SessionStore, each reached through a Provider kept since create().
 * get() resolves them in that order and hands them to newInstance, which calls the constructor
 * with the same order. The constructor is private, so create() is the only way to obtain a
 * factory.
 */
package com.obtalio.core.engine.session;

import android.content.Context;

import com.obtalio.core.data.prefs.SessionStore;
import com.obtalio.core.data.repo.ModeSettingsRepository;
import com.obtalio.core.data.repo.SessionsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SessionEngine_Factory implements Factory<SessionEngine> {
  private final Provider<Context> contextProvider;

  private final Provider<SessionsRepository> sessionsProvider;

  private final Provider<ModeSettingsRepository> modeSettingsProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private SessionEngine_Factory(Provider<Context> contextProvider,
      Provider<SessionsRepository> sessionsProvider,
      Provider<ModeSettingsRepository> modeSettingsProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.contextProvider = contextProvider;
    this.sessionsProvider = sessionsProvider;
    this.modeSettingsProvider = modeSettingsProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public SessionEngine get() {
    // The argument order here must match the constructor's. sessions and modeSettings are distinct
    // repository types, so a swap would fail to compile rather than silently pass the wrong
    // values.
    return newInstance(contextProvider.get(), sessionsProvider.get(), modeSettingsProvider.get(), sessionStoreProvider.get());
  }

  public static SessionEngine_Factory create(Provider<Context> contextProvider,
      Provider<SessionsRepository> sessionsProvider,
      Provider<ModeSettingsRepository> modeSettingsProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new SessionEngine_Factory(contextProvider, sessionsProvider, modeSettingsProvider, sessionStoreProvider);
  }

  public static SessionEngine newInstance(Context context, SessionsRepository sessions,
      ModeSettingsRepository modeSettings, SessionStore sessionStore) {
    return new SessionEngine(context, sessions, modeSettings, sessionStore);
  }
}

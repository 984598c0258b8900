/*
 * Supplies a TokenStore for injection. Each get reads a Context from the provider, passes it to
 * DataModule.provideTokenStore, and rejects a null result.
 */
package com.obtalio.core.data.di;

import android.content.Context;

import com.obtalio.core.data.TokenStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModule_ProvideTokenStoreFactory implements Factory<TokenStore> {
  private final Provider<Context> contextProvider;

  private DataModule_ProvideTokenStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TokenStore get() {
    // The Context is fetched again on every call, and this factory keeps no TokenStore of its own.
    return provideTokenStore(contextProvider.get());
  }

  public static DataModule_ProvideTokenStoreFactory create(Provider<Context> contextProvider) {
    return new DataModule_ProvideTokenStoreFactory(contextProvider);
  }

  public static TokenStore provideTokenStore(Context context) {
    // checkNotNullFromProvides throws if the module method returns null.
    return Preconditions.checkNotNullFromProvides(DataModule.INSTANCE.provideTokenStore(context));
  }
}

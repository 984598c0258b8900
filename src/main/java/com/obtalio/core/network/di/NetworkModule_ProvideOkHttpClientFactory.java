/*
 * Lets Dagger obtain the OkHttpClient that NetworkModule declares. get() resolves a Context, a
 * TokenStore, a ClockAnchorStore and a RevokedTokenHandler and passes them to the static
 * provideOkHttpClient. That method forwards to NetworkModule.INSTANCE, the module's single object,
 * and wraps the result in a null check. The RevokedTokenHandler input can come from
 * NetworkModule_ProvideRevokedTokenHandlerFactory, and the returned client is an input to
 * NetworkModule_ProvideRetrofitFactory.
 */
package com.obtalio.core.network.di;

import android.content.Context;

import com.obtalio.core.data.TokenStore;
import com.obtalio.core.data.prefs.ClockAnchorStore;
import com.obtalio.core.network.interceptor.RevokedTokenHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  private final Provider<TokenStore> tokensProvider;

  private final Provider<ClockAnchorStore> anchorsProvider;

  private final Provider<RevokedTokenHandler> revokedTokenHandlerProvider;

  private NetworkModule_ProvideOkHttpClientFactory(Provider<Context> contextProvider,
      Provider<TokenStore> tokensProvider, Provider<ClockAnchorStore> anchorsProvider,
      Provider<RevokedTokenHandler> revokedTokenHandlerProvider) {
    this.contextProvider = contextProvider;
    this.tokensProvider = tokensProvider;
    this.anchorsProvider = anchorsProvider;
    this.revokedTokenHandlerProvider = revokedTokenHandlerProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(contextProvider.get(), tokensProvider.get(), anchorsProvider.get(), revokedTokenHandlerProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<Context> contextProvider, Provider<TokenStore> tokensProvider,
      Provider<ClockAnchorStore> anchorsProvider,
      Provider<RevokedTokenHandler> revokedTokenHandlerProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(contextProvider, tokensProvider, anchorsProvider, revokedTokenHandlerProvider);
  }

  public static OkHttpClient provideOkHttpClient(Context context, TokenStore tokens,
      ClockAnchorStore anchors, RevokedTokenHandler revokedTokenHandler) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null. A
    // null client therefore fails here, at graph construction, instead of later inside Retrofit or
    // during an HTTP call.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(context, tokens, anchors, revokedTokenHandler));
  }
}

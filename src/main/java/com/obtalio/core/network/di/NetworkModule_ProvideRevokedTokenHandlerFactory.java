/*
 * Supplies the RevokedTokenHandler that NetworkModule builds from a TeardownStore and an
 * ApiProduct: get() resolves both providers and calls provideRevokedTokenHandler, which forwards
 * to the module object and rejects a null result. Building the handler needs only these two
 * values, not the OkHttpClient, so it can be created before the client that takes it as input.
 */
package com.obtalio.core.network.di;

import com.obtalio.core.data.prefs.TeardownStore;
import com.obtalio.core.network.ApiProduct;
import com.obtalio.core.network.interceptor.RevokedTokenHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideRevokedTokenHandlerFactory implements Factory<RevokedTokenHandler> {
  private final Provider<TeardownStore> teardownProvider;

  private final Provider<ApiProduct> productProvider;

  private NetworkModule_ProvideRevokedTokenHandlerFactory(Provider<TeardownStore> teardownProvider,
      Provider<ApiProduct> productProvider) {
    this.teardownProvider = teardownProvider;
    this.productProvider = productProvider;
  }

  @Override
  public RevokedTokenHandler get() {
    return provideRevokedTokenHandler(teardownProvider.get(), productProvider.get());
  }

  public static NetworkModule_ProvideRevokedTokenHandlerFactory create(
      Provider<TeardownStore> teardownProvider, Provider<ApiProduct> productProvider) {
    return new NetworkModule_ProvideRevokedTokenHandlerFactory(teardownProvider, productProvider);
  }

  public static RevokedTokenHandler provideRevokedTokenHandler(TeardownStore teardown,
      ApiProduct product) {
    // Unlike the engine factories, which call a constructor directly, this path runs module code.
    // Whatever that method does at build time therefore happens on every get().
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRevokedTokenHandler(teardown, product));
  }
}

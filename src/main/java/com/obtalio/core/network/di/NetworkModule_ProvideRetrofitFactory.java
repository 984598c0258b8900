/*
 * Provides Retrofit to Dagger by resolving an OkHttpClient, a kotlinx Json instance and an
 * ApiProduct, then forwarding them to NetworkModule.INSTANCE.provideRetrofit. The client can be
 * the one produced through NetworkModule_ProvideOkHttpClientFactory, so asking for Retrofit may
 * first build that client and its four dependencies.
 */
package com.obtalio.core.network.di;

import com.obtalio.core.network.ApiProduct;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<ApiProduct> productProvider;

  private NetworkModule_ProvideRetrofitFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider, Provider<ApiProduct> productProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
    this.productProvider = productProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(clientProvider.get(), jsonProvider.get(), productProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider, Provider<ApiProduct> productProvider) {
    return new NetworkModule_ProvideRetrofitFactory(clientProvider, jsonProvider, productProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient client, Json json, ApiProduct product) {
    // As with the client, a null return from the module method raises a NullPointerException at
    // this point rather than passing null further into the graph.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofit(client, json, product));
  }
}

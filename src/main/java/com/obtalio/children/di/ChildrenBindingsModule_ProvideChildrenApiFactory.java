/*
 * Produces the ChildrenApi binding by handing a Retrofit instance to
 * ChildrenBindingsModule.provideChildrenApi. If the module returns null, Dagger's null check
 * rejects it instead of injecting it.
 */
package com.obtalio.children.di;

import com.obtalio.children.network.ChildrenApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class ChildrenBindingsModule_ProvideChildrenApiFactory implements Factory<ChildrenApi> {
  private final Provider<Retrofit> retrofitProvider;

  private ChildrenBindingsModule_ProvideChildrenApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChildrenApi get() {
    // Retrofit is fetched from its provider only here, on each request, so a factory built through
    // create does not touch the Retrofit setup until first use.
    return provideChildrenApi(retrofitProvider.get());
  }

  public static ChildrenBindingsModule_ProvideChildrenApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ChildrenBindingsModule_ProvideChildrenApiFactory(retrofitProvider);
  }

  public static ChildrenApi provideChildrenApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ChildrenBindingsModule.INSTANCE.provideChildrenApi(retrofit));
  }
}

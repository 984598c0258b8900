/*
 * Creates OnboardViewModel objects for Dagger from a Context provider and a ChildIdentity
 * provider. create only stores the two providers. Each get call resolves both, context first, and
 * passes them to newInstance, which calls the OnboardViewModel constructor in that order.
 * newInstance can also be called directly with ready values, which skips the providers.
 */
package com.obtalio.children.ui.onboarding;

import android.content.Context;

import com.obtalio.children.sync.ChildIdentity;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OnboardViewModel_Factory implements Factory<OnboardViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ChildIdentity> identityProvider;

  private OnboardViewModel_Factory(Provider<Context> contextProvider,
      Provider<ChildIdentity> identityProvider) {
    this.contextProvider = contextProvider;
    this.identityProvider = identityProvider;
  }

  @Override
  public OnboardViewModel get() {
    // Both providers are asked again on every call, so each result is a new OnboardViewModel.
    return newInstance(contextProvider.get(), identityProvider.get());
  }

  public static OnboardViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ChildIdentity> identityProvider) {
    return new OnboardViewModel_Factory(contextProvider, identityProvider);
  }

  public static OnboardViewModel newInstance(Context context, ChildIdentity identity) {
    return new OnboardViewModel(context, identity);
  }
}

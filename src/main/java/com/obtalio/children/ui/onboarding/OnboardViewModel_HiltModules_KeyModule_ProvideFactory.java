/*
 * Exposes KeyModule.provide, which returns true, as a Dagger Factory; get boxes that value to
 * Boolean.
 */
package com.obtalio.children.ui.onboarding;

import dagger.internal.Factory;

public final class OnboardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OnboardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OnboardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialisation creates the single shared INSTANCE lazily and only once, on the first
   * create call.
   */
  private static final class InstanceHolder {
    static final OnboardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnboardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes KeyModule.provide, which returns true, as a Dagger Factory; get boxes that value to
 * Boolean.
 */
package com.obtalio.children.ui.link;

import dagger.internal.Factory;

public final class LinkViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LinkViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LinkViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialisation creates the single shared INSTANCE lazily and only once, on the first
   * create call.
   */
  private static final class InstanceHolder {
    static final LinkViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LinkViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

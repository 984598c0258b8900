/*
 * Supplies the true value that marks AppsViewModel in the class-keyed Boolean map. create hands
 * out one shared instance, and get forwards through provide to KeyModule.provide.
 */
package com.obtalio.children.ui.apps;

import dagger.internal.Factory;

public final class AppsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class delays construction until create first reads this field.
     */
    static final AppsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the Boolean that KeyModule contributes for SupervisorViewModel, always true, through
 * one shared factory instance.
 */
package com.obtalio.children.ui.supervisor;

import dagger.internal.Factory;

public final class SupervisorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result of provide() is boxed to Boolean here to satisfy the Factory type.
    return provide();
  }

  public static SupervisorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is loaded on first use, so the single instance is created lazily and only
    // once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SupervisorViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SupervisorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SupervisorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

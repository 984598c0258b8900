/*
 * Supplies the Boolean that KeyModule contributes for ShellViewModel, always true, through one
 * shared factory instance.
 */
package com.obtalio.children.ui.shell;

import dagger.internal.Factory;

public final class ShellViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result of provide() is boxed to Boolean here to satisfy the Factory type.
    return provide();
  }

  public static ShellViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is loaded on first use, so the single instance is created lazily and only
    // once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShellViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ShellViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShellViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Names OnboardViewModel by string for the KeyModule binding's lazy class key.
 */
package com.obtalio.children.ui.onboarding;

public final class OnboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OnboardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.obtalio.children.ui.onboarding.OnboardViewModel";
}

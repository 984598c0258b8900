/*
 * Holds the HomeViewModel class name that serves as the lazy map key for provide.
 */
package com.obtalio.children.ui.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.obtalio.children.ui.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}

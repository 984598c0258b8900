/*
 * Holds the HomeViewModel class name that serves as the lazy map key for binds.
 */
package com.obtalio.children.ui.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.obtalio.children.ui.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}

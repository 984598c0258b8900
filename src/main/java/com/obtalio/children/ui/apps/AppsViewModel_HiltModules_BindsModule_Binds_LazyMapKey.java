/*
 * Holds the AppsViewModel class name that serves as the lazy map key for binds.
 */
package com.obtalio.children.ui.apps;

public final class AppsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.obtalio.children.ui.apps.AppsViewModel";

  static AppsViewModel keepFieldType;
}

/*
 * Holds the AppsViewModel class name that serves as the lazy map key for provide.
 */
package com.obtalio.children.ui.apps;

public final class AppsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.obtalio.children.ui.apps.AppsViewModel";

  static AppsViewModel keepFieldType;
}

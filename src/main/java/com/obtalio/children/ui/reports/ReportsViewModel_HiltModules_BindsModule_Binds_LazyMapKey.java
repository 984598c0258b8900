/*
 * Holds ReportsViewModel's fully qualified name as the string key for the BindsModule map entry.
 */
package com.obtalio.children.ui.reports;

public final class ReportsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.obtalio.children.ui.reports.ReportsViewModel";

  static ReportsViewModel keepFieldType;
}

/*
 * Holds ShellViewModel's fully qualified name as the string key for the KeyModule map entry.
 */
package com.obtalio.children.ui.shell;

public final class ShellViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.obtalio.children.ui.shell.ShellViewModel";

  static ShellViewModel keepFieldType;
}

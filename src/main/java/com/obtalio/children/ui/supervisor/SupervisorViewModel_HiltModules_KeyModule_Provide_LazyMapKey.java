/*
 * Holds SupervisorViewModel's fully qualified name as the string key for the KeyModule map entry.
 */
package com.obtalio.children.ui.supervisor;

public final class SupervisorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.obtalio.children.ui.supervisor.SupervisorViewModel";

  static SupervisorViewModel keepFieldType;
}

/*
 * Names ModesViewModel by string for the KeyModule binding's lazy class key.
 */
package com.obtalio.children.ui.modes;

public final class ModesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ModesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.obtalio.children.ui.modes.ModesViewModel";
}

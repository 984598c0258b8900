/*
 * Names LinkViewModel by string for the BindsModule binding's lazy class key.
 */
package com.obtalio.children.ui.link;

public final class LinkViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LinkViewModel keepFieldType;

  public static String lazyClassKeyName = "com.obtalio.children.ui.link.LinkViewModel";
}

/*
 * Holds the AccountViewModel class name that serves as the lazy map key for binds.
 */
package com.obtalio.children.ui.account;

public final class AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.obtalio.children.ui.account.AccountViewModel";

  static AccountViewModel keepFieldType;
}

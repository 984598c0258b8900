/*
 * Holds the AccountViewModel class name that serves as the lazy map key for provide.
 */
package com.obtalio.children.ui.account;

public final class AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.obtalio.children.ui.account.AccountViewModel";

  static AccountViewModel keepFieldType;
}

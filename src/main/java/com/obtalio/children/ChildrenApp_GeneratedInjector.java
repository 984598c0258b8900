package com.obtalio.children;

/**
 * Entry point that injects the members of the application, ChildrenApp.
 */
public interface ChildrenApp_GeneratedInjector {
  /**
   * SingletonC implements this, so the application-wide component fills ChildrenApp's fields.
   */
  void injectChildrenApp(ChildrenApp app);
}

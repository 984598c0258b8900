/*
 * Declares the one method through which a MainActivity instance receives its dependencies.
 */
package com.obtalio.children.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}

/*
 * Declares the hook that injects dependencies into a ChildLockScreenActivity.
 */
package com.obtalio.children.ui.lock;

public interface ChildLockScreenActivity_GeneratedInjector {
  void injectChildLockScreenActivity(ChildLockScreenActivity activity);
}

/*
 * Creates ModesViewModel objects for Dagger from a single ChildSnapshotHolder provider. get
 * resolves the provider on every call and passes the value to newInstance, which calls the
 * constructor. create only wraps the provider and does not resolve it.
 */
package com.obtalio.children.ui.modes;

import com.obtalio.children.sync.ChildSnapshotHolder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ModesViewModel_Factory implements Factory<ModesViewModel> {
  private final Provider<ChildSnapshotHolder> snapshotsProvider;

  private ModesViewModel_Factory(Provider<ChildSnapshotHolder> snapshotsProvider) {
    this.snapshotsProvider = snapshotsProvider;
  }

  @Override
  public ModesViewModel get() {
    return newInstance(snapshotsProvider.get());
  }

  public static ModesViewModel_Factory create(Provider<ChildSnapshotHolder> snapshotsProvider) {
    return new ModesViewModel_Factory(snapshotsProvider);
  }

  public static ModesViewModel newInstance(ChildSnapshotHolder snapshots) {
    return new ModesViewModel(snapshots);
  }
}

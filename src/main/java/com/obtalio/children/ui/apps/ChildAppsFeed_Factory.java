/*
 * Constructs ChildAppsFeed from a Context, a ChildSnapshotHolder and an InstalledAppsRepository.
 * create captures the three providers, get resolves them on every call, and newInstance makes the
 * constructor call, so each get yields a new ChildAppsFeed.
 */
package com.obtalio.children.ui.apps;

import android.content.Context;

import com.obtalio.children.sync.ChildSnapshotHolder;
import com.obtalio.core.data.repo.InstalledAppsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChildAppsFeed_Factory implements Factory<ChildAppsFeed> {
  private final Provider<Context> contextProvider;

  private final Provider<ChildSnapshotHolder> snapshotsProvider;

  private final Provider<InstalledAppsRepository> installedAppsProvider;

  /**
   * Private, so create is the public entry point; providers are stored here but not resolved until
   * get runs.
   */
  private ChildAppsFeed_Factory(Provider<Context> contextProvider,
      Provider<ChildSnapshotHolder> snapshotsProvider,
      Provider<InstalledAppsRepository> installedAppsProvider) {
    this.contextProvider = contextProvider;
    this.snapshotsProvider = snapshotsProvider;
    this.installedAppsProvider = installedAppsProvider;
  }

  @Override
  public ChildAppsFeed get() {
    // Arguments are resolved in constructor order: context, snapshots, installed apps.
    // AppsViewModel_Factory takes a Provider of this type as its feed source.
    return newInstance(contextProvider.get(), snapshotsProvider.get(), installedAppsProvider.get());
  }

  public static ChildAppsFeed_Factory create(Provider<Context> contextProvider,
      Provider<ChildSnapshotHolder> snapshotsProvider,
      Provider<InstalledAppsRepository> installedAppsProvider) {
    return new ChildAppsFeed_Factory(contextProvider, snapshotsProvider, installedAppsProvider);
  }

  public static ChildAppsFeed newInstance(Context context, ChildSnapshotHolder snapshots,
      InstalledAppsRepository installedApps) {
    return new ChildAppsFeed(context, snapshots, installedApps);
  }
}

/*
 * Fills four fields of a ChildLockScreenActivity: snapshots, lifelineResolver, lapseStore and
 * appsFeed. create stores one provider per field. injectMembers then takes one value from each
 * provider and hands it to the matching static inject method, which assigns the field directly.
 * Those static methods can also be called alone to set a single field, for example to place a
 * replacement value in a test.
 */
package com.obtalio.children.ui.lock;

import com.obtalio.children.sync.ChildLapseStore;
import com.obtalio.children.sync.ChildSnapshotHolder;
import com.obtalio.children.ui.apps.ChildAppsFeed;
import com.obtalio.core.engine.mode.LifelineResolver;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ChildLockScreenActivity_MembersInjector implements MembersInjector<ChildLockScreenActivity> {
  private final Provider<ChildSnapshotHolder> snapshotsProvider;

  private final Provider<LifelineResolver> lifelineResolverProvider;

  private final Provider<ChildLapseStore> lapseStoreProvider;

  private final Provider<ChildAppsFeed> appsFeedProvider;

  /**
   * Private, so injectors are built only through create, which returns the MembersInjector
   * interface type.
   */
  private ChildLockScreenActivity_MembersInjector(Provider<ChildSnapshotHolder> snapshotsProvider,
      Provider<LifelineResolver> lifelineResolverProvider,
      Provider<ChildLapseStore> lapseStoreProvider, Provider<ChildAppsFeed> appsFeedProvider) {
    this.snapshotsProvider = snapshotsProvider;
    this.lifelineResolverProvider = lifelineResolverProvider;
    this.lapseStoreProvider = lapseStoreProvider;
    this.appsFeedProvider = appsFeedProvider;
  }

  @Override
  public void injectMembers(ChildLockScreenActivity instance) {
    // Fields are set in this fixed order, and each provider is asked once per call. Injecting the
    // same activity twice replaces all four fields with whatever the providers return at that
    // time.
    injectSnapshots(instance, snapshotsProvider.get());
    injectLifelineResolver(instance, lifelineResolverProvider.get());
    injectLapseStore(instance, lapseStoreProvider.get());
    injectAppsFeed(instance, appsFeedProvider.get());
  }

  public static MembersInjector<ChildLockScreenActivity> create(
      Provider<ChildSnapshotHolder> snapshotsProvider,
      Provider<LifelineResolver> lifelineResolverProvider,
      Provider<ChildLapseStore> lapseStoreProvider, Provider<ChildAppsFeed> appsFeedProvider) {
    return new ChildLockScreenActivity_MembersInjector(snapshotsProvider, lifelineResolverProvider, lapseStoreProvider, appsFeedProvider);
  }

  public static void injectSnapshots(ChildLockScreenActivity instance,
      ChildSnapshotHolder snapshots) {
    // Plain field assignment with no null check; any earlier value is overwritten.
    instance.snapshots = snapshots;
  }

  public static void injectLifelineResolver(ChildLockScreenActivity instance,
      LifelineResolver lifelineResolver) {
    instance.lifelineResolver = lifelineResolver;
  }

  public static void injectLapseStore(ChildLockScreenActivity instance,
      ChildLapseStore lapseStore) {
    instance.lapseStore = lapseStore;
  }

  /**
   * Like the other setters, it writes one field and does not touch the rest.
   */
  public static void injectAppsFeed(ChildLockScreenActivity instance, ChildAppsFeed appsFeed) {
    instance.appsFeed = appsFeed;
  }
}

/*
 * Wires the child app's object graph by hand: a root component keeps one cached instance of each
 * shared service, and nested components for retained activity state, activities, fragments, views,
 * services and view models sit beneath it. Each nested component holds references to its
 * ancestors, so anything it asks for resolves to the same root instances. Objects are made by
 * per-component SwitchingProvider classes, whose get() builds the type picked by an integer id.
 * App startup injects a sync bootstrap and a database into the application, which builds much of
 * the root graph at once, while screens get fresh view models wired to shared root objects.
 */
package com.obtalio.children;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.obtalio.children.data.ChildDashboardCache;
import com.obtalio.children.data.ChildrenDatabase;
import com.obtalio.children.di.ChildrenBindingsModule_ProvideApiProductFactory;
import com.obtalio.children.di.ChildrenBindingsModule_ProvideChildrenApiFactory;
import com.obtalio.children.di.ChildrenBindingsModule_ProvideChildrenDatabaseFactory;
import com.obtalio.children.di.ChildrenBindingsModule_ProvideDatabaseFactory;
import com.obtalio.children.location.ChildLocationReporter;
import com.obtalio.children.network.ChildrenApi;
import com.obtalio.children.sync.ChildAppCommands;
import com.obtalio.children.sync.ChildCallBlock;
import com.obtalio.children.sync.ChildCheckinBootstrap;
import com.obtalio.children.sync.ChildCommandAckBinder;
import com.obtalio.children.sync.ChildCommandExecutor;
import com.obtalio.children.sync.ChildEnforcementTicks;
import com.obtalio.children.sync.ChildIdentity;
import com.obtalio.children.sync.ChildInstalledAppsScanner;
import com.obtalio.children.sync.ChildLapseStore;
import com.obtalio.children.sync.ChildModeRunReporter;
import com.obtalio.children.sync.ChildMutationDrainer;
import com.obtalio.children.sync.ChildMutationOutcomes;
import com.obtalio.children.sync.ChildPolicyMirror;
import com.obtalio.children.sync.ChildProvisioningBinder;
import com.obtalio.children.sync.ChildSnapshotHolder;
import com.obtalio.children.sync.ChildStrictSilence;
import com.obtalio.children.sync.ChildSyncBootstrap;
import com.obtalio.children.sync.ChildSyncCoordinator;
import com.obtalio.children.ui.MainActivity;
import com.obtalio.children.ui.account.AccountViewModel;
import com.obtalio.children.ui.account.AccountViewModel_HiltModules;
import com.obtalio.children.ui.account.AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.obtalio.children.ui.account.AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.obtalio.children.ui.apps.AppsViewModel;
import com.obtalio.children.ui.apps.AppsViewModel_HiltModules;
import com.obtalio.children.ui.apps.AppsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.obtalio.children.ui.apps.AppsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.obtalio.children.ui.apps.ChildAppsFeed;
import com.obtalio.children.ui.home.HomeViewModel;
import com.obtalio.children.ui.home.HomeViewModel_HiltModules;
import com.obtalio.children.ui.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.obtalio.children.ui.home.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.obtalio.children.ui.link.LinkViewModel;
import com.obtalio.children.ui.link.LinkViewModel_HiltModules;
import com.obtalio.children.ui.link.LinkViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.obtalio.children.ui.link.LinkViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.obtalio.children.ui.lock.ChildLockScreenActivity;
import com.obtalio.children.ui.lock.ChildLockScreenActivity_MembersInjector;
import com.obtalio.children.ui.modes.ModesViewModel;
import com.obtalio.children.ui.modes.ModesViewModel_HiltModules;
import com.obtalio.children.ui.modes.ModesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.obtalio.children.ui.modes.ModesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.obtalio.children.ui.onboarding.OnboardViewModel;
import com.obtalio.children.ui.onboarding.OnboardViewModel_HiltModules;
import com.obtalio.children.ui.onboarding.OnboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.obtalio.children.ui.onboarding.OnboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.obtalio.children.ui.reports.ReportsViewModel;
import com.obtalio.children.ui.reports.ReportsViewModel_HiltModules;
import com.obtalio.children.ui.reports.ReportsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.obtalio.children.ui.reports.ReportsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.obtalio.children.ui.shell.ShellViewModel;
import com.obtalio.children.ui.shell.ShellViewModel_HiltModules;
import com.obtalio.children.ui.shell.ShellViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.obtalio.children.ui.shell.ShellViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.obtalio.children.ui.supervisor.SupervisorViewModel;
import com.obtalio.children.ui.supervisor.SupervisorViewModel_HiltModules;
import com.obtalio.children.ui.supervisor.SupervisorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.obtalio.children.ui.supervisor.SupervisorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.obtalio.core.data.ObtalioDatabase;
import com.obtalio.core.data.TokenStore;
import com.obtalio.core.data.di.DataModule_ProvideAdbLockStoreFactory;
import com.obtalio.core.data.di.DataModule_ProvideClockAnchorStoreFactory;
import com.obtalio.core.data.di.DataModule_ProvideCommandsRepositoryFactory;
import com.obtalio.core.data.di.DataModule_ProvideEventsRepositoryFactory;
import com.obtalio.core.data.di.DataModule_ProvideFirstRunStoreFactory;
import com.obtalio.core.data.di.DataModule_ProvideHardeningRepositoryFactory;
import com.obtalio.core.data.di.DataModule_ProvideInstalledAppsRepositoryFactory;
import com.obtalio.core.data.di.DataModule_ProvideModeSettingsRepositoryFactory;
import com.obtalio.core.data.di.DataModule_ProvideOutboxRepositoryFactory;
import com.obtalio.core.data.di.DataModule_ProvideRenewalScreenStoreFactory;
import com.obtalio.core.data.di.DataModule_ProvideSessionStoreFactory;
import com.obtalio.core.data.di.DataModule_ProvideSessionsRepositoryFactory;
import com.obtalio.core.data.di.DataModule_ProvideSiteBlocklistRepositoryFactory;
import com.obtalio.core.data.di.DataModule_ProvideTeardownStoreFactory;
import com.obtalio.core.data.di.DataModule_ProvideTokenStoreFactory;
import com.obtalio.core.data.di.DataModule_ProvideUsageRepositoryFactory;
import com.obtalio.core.data.prefs.AdbLockStore;
import com.obtalio.core.data.prefs.ClockAnchorStore;
import com.obtalio.core.data.prefs.FirstRunStore;
import com.obtalio.core.data.prefs.RenewalScreenStore;
import com.obtalio.core.data.prefs.SessionStore;
import com.obtalio.core.data.prefs.TeardownStore;
import com.obtalio.core.data.repo.CommandsRepository;
import com.obtalio.core.data.repo.EventsRepository;
import com.obtalio.core.data.repo.HardeningRepository;
import com.obtalio.core.data.repo.InstalledAppsRepository;
import com.obtalio.core.data.repo.ModeSettingsRepository;
import com.obtalio.core.data.repo.OutboxRepository;
import com.obtalio.core.data.repo.SessionsRepository;
import com.obtalio.core.data.repo.SiteBlocklistRepository;
import com.obtalio.core.data.repo.UsageRepository;
import com.obtalio.core.engine.hardening.AdbLockScheduler;
import com.obtalio.core.engine.mode.LifelineResolver;
import com.obtalio.core.engine.policy.DeviceOwnerManager;
import com.obtalio.core.engine.session.SessionEngine;
import com.obtalio.core.engine.teardown.Teardown;
import com.obtalio.core.network.ApiProduct;
import com.obtalio.core.network.di.NetworkModule_ProvideJsonFactory;
import com.obtalio.core.network.di.NetworkModule_ProvideOkHttpClientFactory;
import com.obtalio.core.network.di.NetworkModule_ProvideRetrofitFactory;
import com.obtalio.core.network.di.NetworkModule_ProvideRevokedTokenHandlerFactory;
import com.obtalio.core.network.interceptor.RevokedTokenHandler;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Serves only as a namespace and entry point. The private constructor means callers must start
 * from builder(), and every component type is a nested class reached from the root it returns.
 */
public final class DaggerChildrenApp_HiltComponents_SingletonC {
  private DaggerChildrenApp_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns a fresh Builder. Two builds therefore give two independent root graphs, each
   * with its own set of cached singletons; nothing is shared between them.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required input, the application context module, before a root component can
   * be created. Every Context the graph hands out is drawn from this module.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * A null module is rejected here with a NullPointerException from checkNotNull, rather than
     * later in build(). Calling this again replaces the earlier module, so the last one set wins.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Fails if applicationContextModule(...) was never called. On success only the provider table
     * is set up; no database, client or other service is built until something first asks for it.
     */
    public ChildrenApp_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds the component for a view hosted inside a fragment. It carries all four ancestors, so
   * the resulting component can reach fragment, activity, retained and singleton bindings through
   * its parents.
   */
  private static final class ViewWithFragmentCBuilder implements ChildrenApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // A null view fails at once. The builder keeps only the last view passed if this is called
      // more than once.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public ChildrenApp_HiltComponents.ViewWithFragmentC build() {
      // build() will not proceed until view(...) has been called; the view is then handed to the
      // new component along with the ancestors captured in the constructor.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Same role as the fragment-view builder, but rooted directly at an activity, so no fragment
   * ancestor is carried.
   */
  private static final class ViewCBuilder implements ChildrenApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public ChildrenApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Holds the two per-view-model inputs, the SavedStateHandle and the ViewModelLifecycle, plus
   * ancestors. Its parent is the activity-retained component rather than an activity, so the view
   * models it produces are given nothing from activity scope.
   */
  private static final class ViewModelCBuilder implements ChildrenApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public ChildrenApp_HiltComponents.ViewModelC build() {
      // Both inputs are mandatory. The saved-state handle is checked first, so if neither was
      // supplied the failure names SavedStateHandle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Services sit directly under the singleton component, so this builder keeps only that parent
   * and the Service to be passed along.
   */
  private static final class ServiceCBuilder implements ChildrenApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ChildrenApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Records its ancestors and declares no bindings or injection methods of its own. Anything a
   * view inside a fragment needs has to come from those parent components.
   */
  private static final class ViewWithFragmentCImpl extends ChildrenApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Builder for a fragment's component. It captures the host activity component, so fragments
   * share that activity's view-model factory and singleton access.
   */
  private static final class FragmentCBuilder implements ChildrenApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public ChildrenApp_HiltComponents.FragmentC build() {
      // A fragment must be supplied before build(); the new component receives the captured
      // ancestors, while the fragment itself is only a constructor argument.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * The View argument is not kept; the component stores only its three ancestors and declares no
   * bindings of its own.
   */
  private static final class ViewCImpl extends ChildrenApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Obtained from an activity-retained component. Every activity component built through it shares
   * that retained parent and the parent's ActivityRetainedLifecycle.
   */
  private static final class ActivityCBuilder implements ChildrenApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ChildrenApp_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // The activity passed in is a required input; build() fails if activity(...) was never
      // called.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * One instance is built per view-model request through ViewModelCBuilder. Its providers are not
   * wrapped in DoubleCheck, so each get() constructs a new view model; what stays shared are the
   * root-scoped objects every view model is given.
   */
  private static final class ViewModelCImpl extends ChildrenApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Package-visible provider fields, written once by initialize() inside the constructor. The
     * map builder below reads them, so they must be set before any map is requested, which the
     * constructor ensures.
     */
    Provider<AccountViewModel> accountViewModelProvider;

    Provider<AppsViewModel> appsViewModelProvider;

    Provider<HomeViewModel> homeViewModelProvider;

    Provider<LinkViewModel> linkViewModelProvider;

    Provider<ModesViewModel> modesViewModelProvider;

    Provider<OnboardViewModel> onboardViewModelProvider;

    Provider<ReportsViewModel> reportsViewModelProvider;

    Provider<ShellViewModel> shellViewModelProvider;

    Provider<SupervisorViewModel> supervisorViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      // initialize runs inside the constructor, so all nine provider fields are non-null before
      // getHiltViewModelMap() can be called on the finished component.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Keys are class-name strings rather than Class objects; LazyClassKeyMap later maps a Class
     * lookup onto these names. The raw casts let dagger.internal.Provider values sit in a map
     * typed with javax.inject.Provider<ViewModel>. The size hint of nine matches the nine put
     * calls.
     */
    @SuppressWarnings("unchecked")
    private Map<String, javax.inject.Provider<ViewModel>> hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder() {
      return MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(9).put(AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) accountViewModelProvider)).put(AppsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) appsViewModelProvider)).put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) homeViewModelProvider)).put(LinkViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) linkViewModelProvider)).put(ModesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) modesViewModelProvider)).put(OnboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) onboardViewModelProvider)).put(ReportsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) reportsViewModelProvider)).put(ShellViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) shellViewModelProvider)).put(SupervisorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) supervisorViewModelProvider)).build();
    }

    /**
     * Ids 0 to 8 here belong to this component's own SwitchingProvider and pick the matching case
     * in its get(). A field's type must agree with the case its id selects, because get() casts
     * without checking, so a mismatch would only show up as a ClassCastException where the value
     * is used.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.accountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.appsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.linkViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.modesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.onboardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.reportsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.shellViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.supervisorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
    }

    /**
     * Assembles a new map on every call, but its values are always this component's provider
     * fields. Example: looking up HomeViewModel.class finds the provider with id 2, and calling
     * get() on it runs case 2 to build a new HomeViewModel.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder());
    }

    /**
     * Empty, so every view model in this app is reached through the provider map above rather than
     * through an assisted factory.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * One class covers all nine view-model providers: the id fixed in initialize() selects which
     * constructor call get() makes, and the three component references give each case access to
     * its dependencies.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case pulls its dependencies from the root component's fields at call time. Root
        // objects, built once by DoubleCheck, are therefore shared by every view model and screen,
        // and Context always comes from the application context module, never from an activity.
        switch (id) {
          case 0: // com.obtalio.children.ui.account.AccountViewModel 
          // Asking for the sync coordinator here builds the whole coordinator graph on first use
          // if startup has not already done so: the API client, the command executor, the drainer
          // and the other objects case 12 needs.
          return (T) new AccountViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.childDashboardCacheProvider.get(), singletonCImpl.provideOutboxRepositoryProvider.get(), singletonCImpl.childSyncCoordinatorProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 1: // com.obtalio.children.ui.apps.AppsViewModel 
          // The apps feed, dashboard cache and lapse store are root singletons, so two
          // AppsViewModel instances built here see the same underlying objects.
          return (T) new AppsViewModel(singletonCImpl.childAppsFeedProvider.get(), singletonCImpl.childDashboardCacheProvider.get(), singletonCImpl.childLapseStoreProvider.get());

          case 2: // com.obtalio.children.ui.home.HomeViewModel 
          return (T) new HomeViewModel(singletonCImpl.childDashboardCacheProvider.get(), singletonCImpl.childSyncCoordinatorProvider.get(), singletonCImpl.childLapseStoreProvider.get());

          case 3: // com.obtalio.children.ui.link.LinkViewModel 
          // Receives the single ChildMutationOutcomes instance that ChildMutationDrainer also
          // receives, because both read it from the same DoubleCheck-wrapped root provider.
          return (T) new LinkViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.childDashboardCacheProvider.get(), singletonCImpl.provideOutboxRepositoryProvider.get(), singletonCImpl.childSyncCoordinatorProvider.get(), singletonCImpl.childMutationOutcomesProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 4: // com.obtalio.children.ui.modes.ModesViewModel 
          // Depends only on the snapshot holder. That holder is the same instance the lock screen,
          // call block and enforcement ticks receive.
          return (T) new ModesViewModel(singletonCImpl.childSnapshotHolderProvider.get());

          case 5: // com.obtalio.children.ui.onboarding.OnboardViewModel 
          // Gets ChildIdentity, which is created in initialize3 and itself pulls in the API
          // client, token store, dashboard cache, lapse store, check-in bootstrap and sync
          // coordinator.
          return (T) new OnboardViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.childIdentityProvider.get());

          case 6: // com.obtalio.children.ui.reports.ReportsViewModel 
          return (T) new ReportsViewModel(singletonCImpl.childDashboardCacheProvider.get());

          case 7: // com.obtalio.children.ui.shell.ShellViewModel 
          // The token store and device owner manager passed here are the same instances the HTTP
          // client and the sync coordinator hold, so changes through one are visible to the
          // others.
          return (T) new ShellViewModel(singletonCImpl.childDashboardCacheProvider.get(), singletonCImpl.provideTokenStoreProvider.get(), singletonCImpl.childSyncCoordinatorProvider.get(), singletonCImpl.childLapseStoreProvider.get(), singletonCImpl.deviceOwnerManagerProvider.get());

          case 8: // com.obtalio.children.ui.supervisor.SupervisorViewModel 
          return (T) new SupervisorViewModel(singletonCImpl.childDashboardCacheProvider.get());

          // Reached only for an id outside 0 to 8, which initialize() never assigns; the offending
          // id is carried in the AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Sits between the root and the activity components. Activity components and view-model
   * components created under it share this instance as their retained parent.
   */
  private static final class ActivityRetainedCImpl extends ChildrenApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so repeated calls to getActivityRetainedLifecycle() on one retained
     * component return the same lifecycle object.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * Each call returns a new builder; the activity it later receives is what distinguishes
     * sibling activity components under the same retained parent.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Only id 0 exists here. The lifecycle object comes from a library factory method with no
     * arguments and is cached by the DoubleCheck wrapper set up in initialize().
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 is a wiring error and fails with an AssertionError carrying that
          // id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Keeps only the root reference; the Service argument is not stored, and no binding or injection
   * method is declared on this component.
   */
  private static final class ServiceCImpl extends ChildrenApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Component for one fragment. It declares no bindings and forwards view-model creation to its
   * host activity's component.
   */
  private static final class FragmentCImpl extends ChildrenApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Fragments reuse the host activity's view-model factory. A fragment and its activity
     * therefore see the same nine keys and build view models under the same retained parent.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment component on, so a view inside the fragment gets a component whose
     * ancestors include the fragment.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Root of the graph. It holds the application context module and one DoubleCheck-wrapped
   * provider per shared type, so each type is built at most once per root component and then
   * reused by every child component, view model and injected class.
   */
  private static final class SingletonCImpl extends ChildrenApp_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Package-visible provider fields are read directly by the nested SwitchingProviders of this
     * and the child components. They are written once during construction; reassigning one later
     * would let objects built before and after hold different instances.
     */
    Provider<ChildLocationReporter> childLocationReporterProvider;

    Provider<DeviceOwnerManager> deviceOwnerManagerProvider;

    Provider<LifelineResolver> lifelineResolverProvider;

    Provider<ObtalioDatabase> provideDatabaseProvider;

    Provider<ChildrenDatabase> provideChildrenDatabaseProvider;

    Provider<HardeningRepository> provideHardeningRepositoryProvider;

    Provider<InstalledAppsRepository> provideInstalledAppsRepositoryProvider;

    Provider<SiteBlocklistRepository> provideSiteBlocklistRepositoryProvider;

    Provider<RenewalScreenStore> provideRenewalScreenStoreProvider;

    Provider<ChildLapseStore> childLapseStoreProvider;

    Provider<Json> provideJsonProvider;

    Provider<ChildSnapshotHolder> childSnapshotHolderProvider;

    Provider<TokenStore> provideTokenStoreProvider;

    Provider<ClockAnchorStore> provideClockAnchorStoreProvider;

    Provider<TeardownStore> provideTeardownStoreProvider;

    Provider<ApiProduct> provideApiProductProvider;

    Provider<RevokedTokenHandler> provideRevokedTokenHandlerProvider;

    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<Retrofit> provideRetrofitProvider;

    Provider<ChildrenApi> provideChildrenApiProvider;

    Provider<ChildCheckinBootstrap> childCheckinBootstrapProvider;

    Provider<ChildPolicyMirror> childPolicyMirrorProvider;

    Provider<OutboxRepository> provideOutboxRepositoryProvider;

    Provider<CommandsRepository> provideCommandsRepositoryProvider;

    Provider<ChildDashboardCache> childDashboardCacheProvider;

    Provider<ChildMutationOutcomes> childMutationOutcomesProvider;

    Provider<ChildMutationDrainer> childMutationDrainerProvider;

    Provider<ChildCommandAckBinder> childCommandAckBinderProvider;

    Provider<Teardown> teardownProvider;

    Provider<SessionEngine> sessionEngineProvider;

    Provider<SessionsRepository> provideSessionsRepositoryProvider;

    Provider<ModeSettingsRepository> provideModeSettingsRepositoryProvider;

    Provider<SessionStore> provideSessionStoreProvider;

    Provider<ChildAppCommands> childAppCommandsProvider;

    Provider<ChildCommandExecutor> childCommandExecutorProvider;

    /**
     * Typed as a plain Provider because it holds a DelegateFactory rather than a DoubleCheck
     * wrapper directly; the DoubleCheck sits behind the delegate set in initialize2.
     */
    Provider<ChildSyncCoordinator> childSyncCoordinatorProvider;

    Provider<EventsRepository> provideEventsRepositoryProvider;

    Provider<UsageRepository> provideUsageRepositoryProvider;

    Provider<ChildInstalledAppsScanner> childInstalledAppsScannerProvider;

    Provider<AdbLockScheduler> adbLockSchedulerProvider;

    Provider<AdbLockStore> provideAdbLockStoreProvider;

    Provider<ChildStrictSilence> childStrictSilenceProvider;

    Provider<ChildCallBlock> childCallBlockProvider;

    Provider<ChildModeRunReporter> childModeRunReporterProvider;

    Provider<ChildEnforcementTicks> childEnforcementTicksProvider;

    Provider<ChildProvisioningBinder> childProvisioningBinderProvider;

    Provider<FirstRunStore> provideFirstRunStoreProvider;

    Provider<ChildSyncBootstrap> childSyncBootstrapProvider;

    Provider<ChildAppsFeed> childAppsFeedProvider;

    Provider<ChildIdentity> childIdentityProvider;

    /**
     * The three initialize steps build no objects; they only fill the provider fields. The
     * DelegateFactory for the sync coordinator gets its delegate in initialize2, and nothing calls
     * get() during construction, so the placeholder is complete before any request can reach it.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);

    }

    /**
     * The ids are labels, not a build order: ChildrenDatabase is id 2 and ObtalioDatabase is id 4.
     * SwitchingProvider reads its sibling fields only inside get(). A dependency assigned later in
     * these methods would therefore still resolve, as long as every field is set before the first
     * get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // ObtalioDatabase (case 4) is obtained from ChildrenDatabase, so asking for any core
      // repository opens ChildrenDatabase first.
      this.provideChildrenDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<ChildrenDatabase>(singletonCImpl, 2));
      // Every database-backed repository, ids 3, 5, 6, 24, 25, 32, 33, 36 and 37, asks this
      // provider for ObtalioDatabase, so all of them share one database object rather than opening
      // their own.
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<ObtalioDatabase>(singletonCImpl, 4));
      this.provideHardeningRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<HardeningRepository>(singletonCImpl, 3));
      this.provideInstalledAppsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<InstalledAppsRepository>(singletonCImpl, 5));
      this.provideSiteBlocklistRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SiteBlocklistRepository>(singletonCImpl, 6));
      // One DeviceOwnerManager, built from the application Context alone, is shared by
      // LifelineResolver, ChildAppCommands, the sync coordinator, the location reporter and
      // ShellViewModel.
      this.deviceOwnerManagerProvider = DoubleCheck.provider(new SwitchingProvider<DeviceOwnerManager>(singletonCImpl, 8));
      this.provideRenewalScreenStoreProvider = DoubleCheck.provider(new SwitchingProvider<RenewalScreenStore>(singletonCImpl, 9));
      this.lifelineResolverProvider = DoubleCheck.provider(new SwitchingProvider<LifelineResolver>(singletonCImpl, 7));
      // ChildLapseStore is read by the snapshot holder, policy mirror, coordinator, location
      // reporter, identity, the lock screen and three view models, all through this one cached
      // instance.
      this.childLapseStoreProvider = DoubleCheck.provider(new SwitchingProvider<ChildLapseStore>(singletonCImpl, 10));
      // One Json instance serves Retrofit and also the snapshot holder, policy mirror, drainer,
      // dashboard cache, ack binder and the account and link view models, so all of them share a
      // single serialization configuration.
      this.provideJsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 11));
      this.childSnapshotHolderProvider = DoubleCheck.provider(new SwitchingProvider<ChildSnapshotHolder>(singletonCImpl, 1));
      this.provideTokenStoreProvider = DoubleCheck.provider(new SwitchingProvider<TokenStore>(singletonCImpl, 16));
      this.provideClockAnchorStoreProvider = DoubleCheck.provider(new SwitchingProvider<ClockAnchorStore>(singletonCImpl, 17));
      this.provideTeardownStoreProvider = DoubleCheck.provider(new SwitchingProvider<TeardownStore>(singletonCImpl, 19));
      this.provideApiProductProvider = DoubleCheck.provider(new SwitchingProvider<ApiProduct>(singletonCImpl, 20));
      // The same handler instance goes into the OkHttpClient (case 15) and into
      // ChildSyncCoordinator (case 12). It is built from the teardown store and the ApiProduct
      // value.
      this.provideRevokedTokenHandlerProvider = DoubleCheck.provider(new SwitchingProvider<RevokedTokenHandler>(singletonCImpl, 18));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 15));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 14));
      // Example: the first get() here runs case 13, which asks for Retrofit (14), which asks for
      // OkHttpClient (15), Json (11) and ApiProduct (20). OkHttpClient then needs TokenStore (16),
      // ClockAnchorStore (17) and RevokedTokenHandler (18), and the handler needs TeardownStore
      // (19) and ApiProduct again, which by then returns the cached value.
      this.provideChildrenApiProvider = DoubleCheck.provider(new SwitchingProvider<ChildrenApi>(singletonCImpl, 13));
      this.childCheckinBootstrapProvider = DoubleCheck.provider(new SwitchingProvider<ChildCheckinBootstrap>(singletonCImpl, 21));
      this.childPolicyMirrorProvider = DoubleCheck.provider(new SwitchingProvider<ChildPolicyMirror>(singletonCImpl, 22));
      // The outbox repository is shared by the drainer, the ack binder and the account and link
      // view models, so entries written by one are in the same store the others use.
      this.provideOutboxRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<OutboxRepository>(singletonCImpl, 24));
      this.provideCommandsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CommandsRepository>(singletonCImpl, 25));
      this.childDashboardCacheProvider = DoubleCheck.provider(new SwitchingProvider<ChildDashboardCache>(singletonCImpl, 26));
      // Has no dependencies; its single cached instance links ChildMutationDrainer and
      // LinkViewModel.
      this.childMutationOutcomesProvider = DoubleCheck.provider(new SwitchingProvider<ChildMutationOutcomes>(singletonCImpl, 27));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // The drainer needs the API client, outbox and commands repositories, dashboard cache,
      // mutation outcomes and Json, all assigned earlier in initialize().
      this.childMutationDrainerProvider = DoubleCheck.provider(new SwitchingProvider<ChildMutationDrainer>(singletonCImpl, 23));
      this.childCommandAckBinderProvider = DoubleCheck.provider(new SwitchingProvider<ChildCommandAckBinder>(singletonCImpl, 29));
      this.provideSessionsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SessionsRepository>(singletonCImpl, 32));
      this.provideModeSettingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ModeSettingsRepository>(singletonCImpl, 33));
      this.provideSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<SessionStore>(singletonCImpl, 34));
      this.sessionEngineProvider = DoubleCheck.provider(new SwitchingProvider<SessionEngine>(singletonCImpl, 31));
      // Teardown (30) depends on SessionEngine (31), which needs the sessions repository, the mode
      // settings repository and the session store assigned just above. The same Teardown instance
      // also goes to ChildCommandExecutor (28) and ChildEnforcementTicks (40).
      this.teardownProvider = DoubleCheck.provider(new SwitchingProvider<Teardown>(singletonCImpl, 30));
      this.childAppCommandsProvider = DoubleCheck.provider(new SwitchingProvider<ChildAppCommands>(singletonCImpl, 35));
      // ChildSyncCoordinator and ChildCommandExecutor depend on each other: case 12 needs the
      // executor, and case 28 needs the coordinator. The field first gets an empty
      // DelegateFactory, and the executor is handed DoubleCheck.lazy of it, so it reaches the
      // coordinator only when that Lazy is first resolved.
      this.childSyncCoordinatorProvider = new DelegateFactory<>();
      // The executor must not resolve its Lazy coordinator while it is being constructed. Doing so
      // would enter case 12 again before either object is cached, and the two constructions would
      // keep calling each other until the stack ran out.
      this.childCommandExecutorProvider = DoubleCheck.provider(new SwitchingProvider<ChildCommandExecutor>(singletonCImpl, 28));
      this.provideEventsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<EventsRepository>(singletonCImpl, 36));
      this.provideUsageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UsageRepository>(singletonCImpl, 37));
      this.childInstalledAppsScannerProvider = DoubleCheck.provider(new SwitchingProvider<ChildInstalledAppsScanner>(singletonCImpl, 38));
      this.childLocationReporterProvider = DoubleCheck.provider(new SwitchingProvider<ChildLocationReporter>(singletonCImpl, 39));
      // Connects the placeholder to the real cached coordinator provider. A get() on the
      // placeholder before this line would fail, and DelegateFactory rejects a second setDelegate
      // call.
      DelegateFactory.setDelegate(childSyncCoordinatorProvider, DoubleCheck.provider(new SwitchingProvider<ChildSyncCoordinator>(singletonCImpl, 12)));
      this.provideAdbLockStoreProvider = DoubleCheck.provider(new SwitchingProvider<AdbLockStore>(singletonCImpl, 42));
      // The ADB lock scheduler, built from the application Context and the ADB lock store, is
      // shared by the sync bootstrap, enforcement ticks and provisioning binder.
      this.adbLockSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<AdbLockScheduler>(singletonCImpl, 41));
      this.childStrictSilenceProvider = DoubleCheck.provider(new SwitchingProvider<ChildStrictSilence>(singletonCImpl, 43));
      this.childCallBlockProvider = DoubleCheck.provider(new SwitchingProvider<ChildCallBlock>(singletonCImpl, 44));
      this.childModeRunReporterProvider = DoubleCheck.provider(new SwitchingProvider<ChildModeRunReporter>(singletonCImpl, 45));
      // Enforcement ticks gather the snapshot holder, teardown, installed apps repository, ADB
      // lock scheduler, strict silence, call block and mode run reporter into one object.
      this.childEnforcementTicksProvider = DoubleCheck.provider(new SwitchingProvider<ChildEnforcementTicks>(singletonCImpl, 40));
      this.provideFirstRunStoreProvider = DoubleCheck.provider(new SwitchingProvider<FirstRunStore>(singletonCImpl, 47));
      this.childProvisioningBinderProvider = DoubleCheck.provider(new SwitchingProvider<ChildProvisioningBinder>(singletonCImpl, 46));
      // Id 0 is the binding the application injection fetches first, so this provider is the usual
      // entry point into the root graph at startup.
      this.childSyncBootstrapProvider = DoubleCheck.provider(new SwitchingProvider<ChildSyncBootstrap>(singletonCImpl, 0));
      // The apps feed combines the snapshot holder and the installed apps repository;
      // AppsViewModel and the lock screen both receive this same instance.
      this.childAppsFeedProvider = DoubleCheck.provider(new SwitchingProvider<ChildAppsFeed>(singletonCImpl, 48));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      // The identity binding needs the coordinator, so resolving it relies on the coordinator
      // delegate set in initialize2.
      this.childIdentityProvider = DoubleCheck.provider(new SwitchingProvider<ChildIdentity>(singletonCImpl, 49));
    }

    /**
     * Called with the application instance. It fills two members, and every object those two reach
     * is built at that moment.
     */
    @Override
    public void injectChildrenApp(ChildrenApp app) {
      injectChildrenApp2(app);
    }

    /**
     * An empty set means no binding contributes an override for this flag, so the library's
     * default behaviour applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Each call yields a new retained-component builder. The retained component created from it
     * parents that activity's components and view models.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Service components hang directly off the root, so services see only singleton-scoped
     * bindings.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * The bootstrap is fetched first, which builds the snapshot holder, sync coordinator, events
     * repository, teardown store, enforcement ticks, provisioning binder, ack binder, ADB lock
     * scheduler and call block. The snapshot holder already opens ChildrenDatabase through case 2,
     * so the second line receives that cached instance rather than creating one.
     */
    private ChildrenApp injectChildrenApp2(ChildrenApp instance) {
      ChildrenApp_MembersInjector.injectSyncBootstrap(instance, childSyncBootstrapProvider.get());
      ChildrenApp_MembersInjector.injectDatabase(instance, provideChildrenDatabaseProvider.get());
      return instance;
    }

    /**
     * Serves all fifty root bindings, ids 0 to 49. Each instance sits behind a DoubleCheck, so
     * get() here runs once per id, unless construction throws, in which case the next request
     * tries again.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case fetches its dependencies through their own cached providers, so one call can
        // recurse through many others, while Context always comes from the application context
        // module.
        switch (id) {
          case 0: // com.obtalio.children.sync.ChildSyncBootstrap 
          // Ten dependencies. The coordinator among them carries the network chain, and the
          // enforcement ticks carry teardown and the session engine, so this one call builds most
          // of the background machinery.
          return (T) new ChildSyncBootstrap(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.childSnapshotHolderProvider.get(), singletonCImpl.childSyncCoordinatorProvider.get(), singletonCImpl.provideEventsRepositoryProvider.get(), singletonCImpl.provideTeardownStoreProvider.get(), singletonCImpl.childEnforcementTicksProvider.get(), singletonCImpl.childProvisioningBinderProvider.get(), singletonCImpl.childCommandAckBinderProvider.get(), singletonCImpl.adbLockSchedulerProvider.get(), singletonCImpl.childCallBlockProvider.get());

          case 1: // com.obtalio.children.sync.ChildSnapshotHolder 
          // The snapshot holder reads the children database, three core repositories, the lifeline
          // resolver, the lapse store and Json. The resolver in turn needs the device owner
          // manager and the renewal screen store.
          return (T) new ChildSnapshotHolder(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideChildrenDatabaseProvider.get(), singletonCImpl.provideHardeningRepositoryProvider.get(), singletonCImpl.provideInstalledAppsRepositoryProvider.get(), singletonCImpl.provideSiteBlocklistRepositoryProvider.get(), singletonCImpl.lifelineResolverProvider.get(), singletonCImpl.childLapseStoreProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 2: // com.obtalio.children.data.ChildrenDatabase 
          // Built from the application Context only; every database-backed binding in the graph
          // ultimately starts here.
          return (T) ChildrenBindingsModule_ProvideChildrenDatabaseFactory.provideChildrenDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // com.obtalio.core.data.repo.HardeningRepository 
          // The hardening repository, like the other core repositories below, is given the shared
          // ObtalioDatabase, never a database of its own.
          return (T) DataModule_ProvideHardeningRepositoryFactory.provideHardeningRepository(singletonCImpl.provideDatabaseProvider.get());

          case 4: // com.obtalio.core.data.ObtalioDatabase 
          return (T) ChildrenBindingsModule_ProvideDatabaseFactory.provideDatabase(singletonCImpl.provideChildrenDatabaseProvider.get());

          case 5: // com.obtalio.core.data.repo.InstalledAppsRepository 
          return (T) DataModule_ProvideInstalledAppsRepositoryFactory.provideInstalledAppsRepository(singletonCImpl.provideDatabaseProvider.get());

          case 6: // com.obtalio.core.data.repo.SiteBlocklistRepository 
          return (T) DataModule_ProvideSiteBlocklistRepositoryFactory.provideSiteBlocklistRepository(singletonCImpl.provideDatabaseProvider.get());

          case 7: // com.obtalio.core.engine.mode.LifelineResolver 
          // The lifeline resolver is shared by the snapshot holder and the lock screen.
          return (T) new LifelineResolver(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.deviceOwnerManagerProvider.get(), singletonCImpl.provideRenewalScreenStoreProvider.get());

          case 8: // com.obtalio.core.engine.policy.DeviceOwnerManager 
          return (T) new DeviceOwnerManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // com.obtalio.core.data.prefs.RenewalScreenStore 
          return (T) DataModule_ProvideRenewalScreenStoreFactory.provideRenewalScreenStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // com.obtalio.children.sync.ChildLapseStore 
          return (T) new ChildLapseStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // kotlinx.serialization.json.Json 
          // Json needs no inputs, so it can be created before any network or storage object.
          return (T) NetworkModule_ProvideJsonFactory.provideJson();

          case 12: // com.obtalio.children.sync.ChildSyncCoordinator 
          // Fifteen dependencies. The first build pulls in the network chain, the drainer and the
          // command executor, and the executor's reference back to this binding goes only through
          // a Lazy.
          return (T) new ChildSyncCoordinator(singletonCImpl.provideChildrenApiProvider.get(), singletonCImpl.provideTokenStoreProvider.get(), singletonCImpl.childCheckinBootstrapProvider.get(), singletonCImpl.childPolicyMirrorProvider.get(), singletonCImpl.childLapseStoreProvider.get(), singletonCImpl.childMutationDrainerProvider.get(), singletonCImpl.childCommandExecutorProvider.get(), singletonCImpl.childDashboardCacheProvider.get(), singletonCImpl.provideEventsRepositoryProvider.get(), singletonCImpl.provideUsageRepositoryProvider.get(), singletonCImpl.provideInstalledAppsRepositoryProvider.get(), singletonCImpl.childInstalledAppsScannerProvider.get(), singletonCImpl.provideRevokedTokenHandlerProvider.get(), singletonCImpl.childLocationReporterProvider.get(), singletonCImpl.deviceOwnerManagerProvider.get());

          case 13: // com.obtalio.children.network.ChildrenApi 
          return (T) ChildrenBindingsModule_ProvideChildrenApiFactory.provideChildrenApi(singletonCImpl.provideRetrofitProvider.get());

          case 14: // retrofit2.Retrofit 
          // Retrofit combines the cached HTTP client, Json and ApiProduct. The API interface in
          // case 13 is created from this single Retrofit instance.
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.provideApiProductProvider.get());

          case 15: // okhttp3.OkHttpClient 
          // The token store given here is the same one the coordinator, the check-in bootstrap,
          // ChildIdentity and ShellViewModel hold.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTokenStoreProvider.get(), singletonCImpl.provideClockAnchorStoreProvider.get(), singletonCImpl.provideRevokedTokenHandlerProvider.get());

          case 16: // com.obtalio.core.data.TokenStore 
          return (T) DataModule_ProvideTokenStoreFactory.provideTokenStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 17: // com.obtalio.core.data.prefs.ClockAnchorStore 
          return (T) DataModule_ProvideClockAnchorStoreFactory.provideClockAnchorStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // com.obtalio.core.network.interceptor.RevokedTokenHandler 
          // The handler depends on the teardown store and ApiProduct but not on the HTTP client,
          // so building it does not re-enter case 15.
          return (T) NetworkModule_ProvideRevokedTokenHandlerFactory.provideRevokedTokenHandler(singletonCImpl.provideTeardownStoreProvider.get(), singletonCImpl.provideApiProductProvider.get());

          case 19: // com.obtalio.core.data.prefs.TeardownStore 
          return (T) DataModule_ProvideTeardownStoreFactory.provideTeardownStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 20: // com.obtalio.core.network.ApiProduct 
          // Takes no arguments; the one cached value is passed to both Retrofit and the
          // revoked-token handler.
          return (T) ChildrenBindingsModule_ProvideApiProductFactory.provideApiProduct();

          case 21: // com.obtalio.children.sync.ChildCheckinBootstrap 
          // The check-in bootstrap is shared by the coordinator and ChildIdentity.
          return (T) new ChildCheckinBootstrap(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideChildrenApiProvider.get(), singletonCImpl.provideTokenStoreProvider.get());

          case 22: // com.obtalio.children.sync.ChildPolicyMirror 
          // The policy mirror depends on the snapshot holder, so building the coordinator also
          // builds the snapshot holder if it does not exist yet.
          return (T) new ChildPolicyMirror(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideChildrenDatabaseProvider.get(), singletonCImpl.provideSiteBlocklistRepositoryProvider.get(), singletonCImpl.childLapseStoreProvider.get(), singletonCImpl.childSnapshotHolderProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 23: // com.obtalio.children.sync.ChildMutationDrainer 
          return (T) new ChildMutationDrainer(singletonCImpl.provideChildrenApiProvider.get(), singletonCImpl.provideOutboxRepositoryProvider.get(), singletonCImpl.provideCommandsRepositoryProvider.get(), singletonCImpl.childDashboardCacheProvider.get(), singletonCImpl.childMutationOutcomesProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 24: // com.obtalio.core.data.repo.OutboxRepository 
          return (T) DataModule_ProvideOutboxRepositoryFactory.provideOutboxRepository(singletonCImpl.provideDatabaseProvider.get());

          case 25: // com.obtalio.core.data.repo.CommandsRepository 
          return (T) DataModule_ProvideCommandsRepositoryFactory.provideCommandsRepository(singletonCImpl.provideDatabaseProvider.get());

          case 26: // com.obtalio.children.data.ChildDashboardCache 
          // The dashboard cache sits on the children database and Json. The coordinator, drainer,
          // identity and six view models all hold this one instance.
          return (T) new ChildDashboardCache(singletonCImpl.provideChildrenDatabaseProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 27: // com.obtalio.children.sync.ChildMutationOutcomes 
          // Built with no arguments; its single instance is what ties the drainer to
          // LinkViewModel.
          return (T) new ChildMutationOutcomes();

          case 28: // com.obtalio.children.sync.ChildCommandExecutor 
          // DoubleCheck.lazy is created from the coordinator field when this case runs. By then
          // the DelegateFactory already has its delegate, so the Lazy wraps a complete provider.
          return (T) new ChildCommandExecutor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideCommandsRepositoryProvider.get(), singletonCImpl.childCommandAckBinderProvider.get(), singletonCImpl.teardownProvider.get(), singletonCImpl.childAppCommandsProvider.get(), DoubleCheck.lazy(singletonCImpl.childSyncCoordinatorProvider));

          case 29: // com.obtalio.children.sync.ChildCommandAckBinder 
          // The ack binder is shared by the command executor and the sync bootstrap, and works
          // over the commands and outbox repositories.
          return (T) new ChildCommandAckBinder(singletonCImpl.provideCommandsRepositoryProvider.get(), singletonCImpl.provideOutboxRepositoryProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 30: // com.obtalio.core.engine.teardown.Teardown 
          // Teardown needs the teardown store and SessionEngine, so building it also builds the
          // session engine and its two repositories.
          return (T) new Teardown(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideTeardownStoreProvider.get(), singletonCImpl.sessionEngineProvider.get());

          case 31: // com.obtalio.core.engine.session.SessionEngine 
          // The session engine reads the sessions and mode settings repositories from the shared
          // database and a separate session store built from Context.
          return (T) new SessionEngine(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSessionsRepositoryProvider.get(), singletonCImpl.provideModeSettingsRepositoryProvider.get(), singletonCImpl.provideSessionStoreProvider.get());

          case 32: // com.obtalio.core.data.repo.SessionsRepository 
          return (T) DataModule_ProvideSessionsRepositoryFactory.provideSessionsRepository(singletonCImpl.provideDatabaseProvider.get());

          case 33: // com.obtalio.core.data.repo.ModeSettingsRepository 
          return (T) DataModule_ProvideModeSettingsRepositoryFactory.provideModeSettingsRepository(singletonCImpl.provideDatabaseProvider.get());

          case 34: // com.obtalio.core.data.prefs.SessionStore 
          return (T) DataModule_ProvideSessionStoreFactory.provideSessionStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // com.obtalio.children.sync.ChildAppCommands 
          // App commands need only Context and the shared device owner manager.
          return (T) new ChildAppCommands(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.deviceOwnerManagerProvider.get());

          case 36: // com.obtalio.core.data.repo.EventsRepository 
          return (T) DataModule_ProvideEventsRepositoryFactory.provideEventsRepository(singletonCImpl.provideDatabaseProvider.get());

          case 37: // com.obtalio.core.data.repo.UsageRepository 
          return (T) DataModule_ProvideUsageRepositoryFactory.provideUsageRepository(singletonCImpl.provideDatabaseProvider.get());

          case 38: // com.obtalio.children.sync.ChildInstalledAppsScanner 
          return (T) new ChildInstalledAppsScanner(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 39: // com.obtalio.children.location.ChildLocationReporter 
          // The location reporter shares the API client, lapse store and device owner manager with
          // the coordinator, which is its only consumer in this graph.
          return (T) new ChildLocationReporter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideChildrenApiProvider.get(), singletonCImpl.childLapseStoreProvider.get(), singletonCImpl.deviceOwnerManagerProvider.get());

          case 40: // com.obtalio.children.sync.ChildEnforcementTicks 
          // Seven dependencies, all cached. Teardown here is the same instance the command
          // executor holds.
          return (T) new ChildEnforcementTicks(singletonCImpl.childSnapshotHolderProvider.get(), singletonCImpl.teardownProvider.get(), singletonCImpl.provideInstalledAppsRepositoryProvider.get(), singletonCImpl.adbLockSchedulerProvider.get(), singletonCImpl.childStrictSilenceProvider.get(), singletonCImpl.childCallBlockProvider.get(), singletonCImpl.childModeRunReporterProvider.get());

          case 41: // com.obtalio.core.engine.hardening.AdbLockScheduler 
          // The scheduler is built from Context and the ADB lock store in case 42.
          return (T) new AdbLockScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAdbLockStoreProvider.get());

          case 42: // com.obtalio.core.data.prefs.AdbLockStore 
          return (T) DataModule_ProvideAdbLockStoreFactory.provideAdbLockStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 43: // com.obtalio.children.sync.ChildStrictSilence 
          return (T) new ChildStrictSilence(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 44: // com.obtalio.children.sync.ChildCallBlock 
          // The call block shares the snapshot holder with enforcement ticks and the lock screen.
          return (T) new ChildCallBlock(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.childSnapshotHolderProvider.get());

          case 45: // com.obtalio.children.sync.ChildModeRunReporter 
          return (T) new ChildModeRunReporter(singletonCImpl.provideChildrenApiProvider.get());

          case 46: // com.obtalio.children.sync.ChildProvisioningBinder 
          // The provisioning binder needs the first-run store and the same ADB lock scheduler used
          // by the ticks and the bootstrap.
          return (T) new ChildProvisioningBinder(singletonCImpl.provideFirstRunStoreProvider.get(), singletonCImpl.adbLockSchedulerProvider.get());

          case 47: // com.obtalio.core.data.prefs.FirstRunStore 
          return (T) DataModule_ProvideFirstRunStoreFactory.provideFirstRunStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 48: // com.obtalio.children.ui.apps.ChildAppsFeed 
          // The apps feed is built from Context, the snapshot holder and the installed apps
          // repository.
          return (T) new ChildAppsFeed(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.childSnapshotHolderProvider.get(), singletonCImpl.provideInstalledAppsRepositoryProvider.get());

          case 49: // com.obtalio.children.sync.ChildIdentity 
          // Needs the coordinator, so through that Lazy link it depends on the coordinator
          // delegate being set, as initialize2 ensures.
          return (T) new ChildIdentity(singletonCImpl.provideChildrenApiProvider.get(), singletonCImpl.provideTokenStoreProvider.get(), singletonCImpl.childDashboardCacheProvider.get(), singletonCImpl.childLapseStoreProvider.get(), singletonCImpl.childCheckinBootstrapProvider.get(), singletonCImpl.childSyncCoordinatorProvider.get());

          // Any id outside 0 to 49 is a wiring error and fails with an AssertionError carrying the
          // id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component for one activity. It supplies the view-model factory, acts as parent to fragment and
   * view components, and performs member injection for the two activity classes handled here.
   */
  private static final class ActivityCImpl extends ChildrenApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call pairs the nine view-model keys with a new ViewModelCBuilder on the retained
      // parent. View models made through it therefore get a component under the retained scope,
      // not under this activity component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Wraps the string-keyed map so callers can look up by Class; the key set matches the
      // provider map in ViewModelCImpl.
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfObjectAndBooleanBuilder());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void injectChildLockScreenActivity(ChildLockScreenActivity childLockScreenActivity) {
      // Delegates to the private helper, which fills four members on the lock screen activity.
      injectChildLockScreenActivity2(childLockScreenActivity);
    }

    /**
     * The body is empty, so this component sets no members on MainActivity.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    /**
     * Values come from each view model's KeyModule.provide(), and the keys are the same class-name
     * strings used for the provider map in ViewModelCImpl. Both maps must list the same nine view
     * models for factory lookups to line up with the providers.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Boolean> keySetMapOfClassOfObjectAndBooleanBuilder() {
      return MapBuilder.<String, Boolean>newMapBuilder(9).put(AccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AccountViewModel_HiltModules.KeyModule.provide()).put(AppsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppsViewModel_HiltModules.KeyModule.provide()).put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide()).put(LinkViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LinkViewModel_HiltModules.KeyModule.provide()).put(ModesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ModesViewModel_HiltModules.KeyModule.provide()).put(OnboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OnboardViewModel_HiltModules.KeyModule.provide()).put(ReportsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReportsViewModel_HiltModules.KeyModule.provide()).put(ShellViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ShellViewModel_HiltModules.KeyModule.provide()).put(SupervisorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SupervisorViewModel_HiltModules.KeyModule.provide()).build();
    }

    /**
     * All four members are root singletons: the snapshot holder, lifeline resolver, lapse store
     * and apps feed. The lock screen therefore holds the same instances as the background sync and
     * enforcement objects.
     */
    private ChildLockScreenActivity injectChildLockScreenActivity2(
        ChildLockScreenActivity instance) {
      ChildLockScreenActivity_MembersInjector.injectSnapshots(instance, singletonCImpl.childSnapshotHolderProvider.get());
      ChildLockScreenActivity_MembersInjector.injectLifelineResolver(instance, singletonCImpl.lifelineResolverProvider.get());
      ChildLockScreenActivity_MembersInjector.injectLapseStore(instance, singletonCImpl.childLapseStoreProvider.get());
      ChildLockScreenActivity_MembersInjector.injectAppsFeed(instance, singletonCImpl.childAppsFeedProvider.get());
      return instance;
    }
  }

  /**
   * Builds the retained component for an activity. It requires a SavedStateHandleHolder, which the
   * new component receives in its initialize step.
   */
  private static final class ActivityRetainedCBuilder implements ChildrenApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public ChildrenApp_HiltComponents.ActivityRetainedC build() {
      // Fails if savedStateHandleHolder(...) was never called; otherwise the new retained
      // component is created with the holder and the root reference.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }
}

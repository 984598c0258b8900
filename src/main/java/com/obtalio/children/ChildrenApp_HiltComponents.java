package com.obtalio.children;

import com.obtalio.children.di.ChildrenBindingsModule;
import com.obtalio.children.ui.MainActivity_GeneratedInjector;
import com.obtalio.children.ui.account.AccountViewModel_HiltModules;
import com.obtalio.children.ui.apps.AppsViewModel_HiltModules;
import com.obtalio.children.ui.home.HomeViewModel_HiltModules;
import com.obtalio.children.ui.link.LinkViewModel_HiltModules;
import com.obtalio.children.ui.lock.ChildLockScreenActivity_GeneratedInjector;
import com.obtalio.children.ui.modes.ModesViewModel_HiltModules;
import com.obtalio.children.ui.onboarding.OnboardViewModel_HiltModules;
import com.obtalio.children.ui.reports.ReportsViewModel_HiltModules;
import com.obtalio.children.ui.shell.ShellViewModel_HiltModules;
import com.obtalio.children.ui.supervisor.SupervisorViewModel_HiltModules;
import com.obtalio.core.data.di.DataModule;
import com.obtalio.core.network.di.NetworkModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * The Hilt components of the application's component graph.
 */
public final class ChildrenApp_HiltComponents {
  /**
   * Private constructor: this class only groups the nested components and modules and is never
   * instantiated. The tree runs SingletonC to ServiceC and ActivityRetainedC, ActivityRetainedC to
   * ActivityC and ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC to
   * ViewWithFragmentC. A subcomponent is reachable only when its builder module appears in its
   * parent's modules list, so adding or moving one means editing that list too. Each ViewModel has
   * its KeyModule installed in ActivityRetainedC and its BindsModule in ViewModelC; keep the two
   * lists in step when a ViewModel is added or removed. SingletonC carries both the jakarta and
   * javax Singleton annotations, so bindings scoped with either form can live there.
   */
  private ChildrenApp_HiltComponents() {
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          ChildrenBindingsModule.class,
          DataModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements ChildrenApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent, GeneratedComponent {
  }

  /**
   * A component whose lifetime is the life of the service.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    /**
     * A builder to create a subcomponent of ServiceC.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * A Dagger module that binds the builder of ServiceC.
   */
  @dagger.Module(subcomponents = ServiceC.class)
  interface ServiceCBuilderModule{
    /**
     * Exposes ServiceC.Builder as ServiceComponentBuilder. SingletonC implements
     * ServiceComponentManager's entry point, and that entry point can hand out only this interface
     * type.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * A component whose lifetime is the life of a {@link androidx.activity.ComponentActivity}'s {@code onRetainNonConfigurationInstance} and
   * {@link androidx.lifecycle.ViewModel}.
   */
  @Subcomponent(
      modules = {
          AccountViewModel_HiltModules.KeyModule.class,
          AppsViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          LinkViewModel_HiltModules.KeyModule.class,
          ModesViewModel_HiltModules.KeyModule.class,
          OnboardViewModel_HiltModules.KeyModule.class,
          ReportsViewModel_HiltModules.KeyModule.class,
          ShellViewModel_HiltModules.KeyModule.class,
          SupervisorViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * A builder to create a subcomponent of ActivityRetainedC.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * A Dagger module that binds the builder of ActivityRetainedC.
   */
  @dagger.Module(subcomponents = ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule{
    /**
     * Exposes ActivityRetainedC.Builder through the generic builder type that SingletonC's
     * retained-component entry point returns. One ActivityRetainedC outlives configuration
     * changes, so the ViewModel keys installed there survive rotation.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * A component whose lifetime is the life of an activity.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ChildLockScreenActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * A builder to create a subcomponent of ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * A Dagger module that binds the builder of ActivityC.
   */
  @dagger.Module(subcomponents = ActivityC.class)
  interface ActivityCBuilderModule{
    /**
     * Lets ActivityRetainedC create ActivityC through ActivityComponentBuilder. ActivityC is also
     * where MainActivity and ChildLockScreenActivity get their members injected.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * A component whose lifetime is the life of a {@link androidx.fragment.app.Fragment}.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * A builder to create a subcomponent of FragmentC.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A Dagger module that binds the builder of FragmentC.
   */
  @dagger.Module(subcomponents = FragmentC.class)
  interface FragmentCBuilderModule{
    /**
     * Installed in ActivityC, so every FragmentC is a child of one activity's component and sees
     * its bindings.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * A component whose lifetime is a {@link android.view.View}'s instance.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * A builder to create a subcomponent of ViewC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * A Dagger module that binds the builder of ViewC.
   */
  @dagger.Module(subcomponents = ViewC.class)
  interface ViewCBuilderModule{
    /**
     * Installed in ActivityC, so a ViewC sees activity-level bindings but never fragment-level
     * ones.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * A component whose lifetime is a {@link android.view.View}'s instance with the lifetime of a
   * {@link androidx.fragment.app.Fragment} that holds it.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * A builder to create a subcomponent of ViewWithFragmentC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * A Dagger module that binds the builder of ViewWithFragmentC.
   */
  @dagger.Module(subcomponents = ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule{
    /**
     * Installed in FragmentC, unlike ViewCBuilderModule, so views built here can also reach the
     * holding fragment's bindings.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * A component whose lifetime is the life of a {@link androidx.lifecycle.ViewModel}.
   */
  @Subcomponent(
      modules = {
          AccountViewModel_HiltModules.BindsModule.class,
          AppsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          LinkViewModel_HiltModules.BindsModule.class,
          ModesViewModel_HiltModules.BindsModule.class,
          OnboardViewModel_HiltModules.BindsModule.class,
          ReportsViewModel_HiltModules.BindsModule.class,
          ShellViewModel_HiltModules.BindsModule.class,
          SupervisorViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /**
     * A builder to create a subcomponent of ViewModelC.
     */
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * A Dagger module that binds the builder of ViewModelC.
   */
  @dagger.Module(subcomponents = ViewModelC.class)
  interface ViewModelCBuilderModule{
    /**
     * Installed in ActivityRetainedC, so each ViewModelC shares the retained scope.
     * HiltViewModelFactory reaches the BindsModule entries through this builder.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }
}

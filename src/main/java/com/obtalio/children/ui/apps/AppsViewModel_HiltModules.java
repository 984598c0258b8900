/*
 * Registers AppsViewModel in two class-keyed maps. BindsModule exposes it as a ViewModel, and
 * KeyModule maps the same key to true. The keys are lazy and are matched by class name.
 */
package com.obtalio.children.ui.apps;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppsViewModel_HiltModules {
  private AppsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppsViewModel.class)
    public abstract ViewModel binds(AppsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

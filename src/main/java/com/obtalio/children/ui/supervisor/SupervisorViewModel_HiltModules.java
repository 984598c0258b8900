/*
 * Registers SupervisorViewModel with Hilt's ViewModel lookup through two maps keyed by the same
 * class: BindsModule maps the class to the instance typed as ViewModel, and KeyModule maps the
 * class to true.
 */
package com.obtalio.children.ui.supervisor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SupervisorViewModel_HiltModules {
  private SupervisorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SupervisorViewModel.class)
    public abstract ViewModel binds(SupervisorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SupervisorViewModel.class)
    public static boolean provide() {
      // The value is fixed; the entry's presence under this class key is what the map records.
      return true;
    }
  }
}

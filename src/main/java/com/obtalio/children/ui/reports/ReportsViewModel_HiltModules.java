/*
 * Registers ReportsViewModel with Hilt's ViewModel lookup through two maps keyed by the same
 * class: BindsModule maps the class to the instance typed as ViewModel, and KeyModule maps the
 * class to true.
 */
package com.obtalio.children.ui.reports;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReportsViewModel_HiltModules {
  private ReportsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReportsViewModel.class)
    public abstract ViewModel binds(ReportsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReportsViewModel.class)
    public static boolean provide() {
      // The value is fixed; the entry's presence under this class key is what the map records.
      return true;
    }
  }
}

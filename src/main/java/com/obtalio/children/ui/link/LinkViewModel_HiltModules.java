/*
 * Registers LinkViewModel in two Dagger map multibindings under the same lazy LinkViewModel class
 * key. BindsModule maps the key to the instance as a ViewModel, and KeyModule maps the key to
 * true.
 */
package com.obtalio.children.ui.link;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LinkViewModel_HiltModules {
  private LinkViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LinkViewModel.class)
    public abstract ViewModel binds(LinkViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LinkViewModel.class)
    public static boolean provide() {
      // The value carries no data; only the presence of the key counts.
      return true;
    }
  }
}

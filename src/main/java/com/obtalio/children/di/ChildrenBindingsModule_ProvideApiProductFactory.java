/*
 * Supplies the ApiProduct value declared by ChildrenBindingsModule. It needs no inputs, and a null
 * return from the module fails Dagger's null check instead of being injected.
 */
package com.obtalio.children.di;

import com.obtalio.core.network.ApiProduct;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChildrenBindingsModule_ProvideApiProductFactory implements Factory<ApiProduct> {
  @Override
  public ApiProduct get() {
    return provideApiProduct();
  }

  public static ChildrenBindingsModule_ProvideApiProductFactory create() {
    // The factory holds no state, so one instance, created when InstanceHolder is first loaded, is
    // shared by every caller.
    return InstanceHolder.INSTANCE;
  }

  public static ApiProduct provideApiProduct() {
    return Preconditions.checkNotNullFromProvides(ChildrenBindingsModule.INSTANCE.provideApiProduct());
  }

  private static final class InstanceHolder {
    static final ChildrenBindingsModule_ProvideApiProductFactory INSTANCE = new ChildrenBindingsModule_ProvideApiProductFactory();
  }
}

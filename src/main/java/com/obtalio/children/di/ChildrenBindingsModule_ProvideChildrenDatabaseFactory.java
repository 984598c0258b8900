/*
 * Supplies ChildrenDatabase from ChildrenBindingsModule, giving it the Context resolved from the
 * stored provider each time get runs. The static provideChildrenDatabase lets a caller that
 * already holds a Context build the database directly.
 */
package com.obtalio.children.di;

import android.content.Context;

import com.obtalio.children.data.ChildrenDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChildrenBindingsModule_ProvideChildrenDatabaseFactory implements Factory<ChildrenDatabase> {
  private final Provider<Context> contextProvider;

  private ChildrenBindingsModule_ProvideChildrenDatabaseFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChildrenDatabase get() {
    return provideChildrenDatabase(contextProvider.get());
  }

  public static ChildrenBindingsModule_ProvideChildrenDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new ChildrenBindingsModule_ProvideChildrenDatabaseFactory(contextProvider);
  }

  public static ChildrenDatabase provideChildrenDatabase(Context context) {
    // A null database returned by the module raises an error here and never reaches injected code.
    return Preconditions.checkNotNullFromProvides(ChildrenBindingsModule.INSTANCE.provideChildrenDatabase(context));
  }
}

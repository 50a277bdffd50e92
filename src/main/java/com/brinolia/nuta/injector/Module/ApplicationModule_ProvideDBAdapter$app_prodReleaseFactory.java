/*
 * Supplies a DBAdapter by asking the Context provider for a context and passing it to the module
 * each time get() runs; caching happens only where the component wraps this factory in
 * DoubleCheck.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideDBAdapter$app_prodReleaseFactory
    implements Factory<DBAdapter> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideDBAdapter$app_prodReleaseFactory(
      ApplicationModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DBAdapter get() {
    return Preconditions.checkNotNull(
        module.provideDBAdapter$app_prodRelease(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static helper that the component calls in initialize; it does the same as the public
   * constructor.
   */
  public static Factory<DBAdapter> create(ApplicationModule module, Provider<Context> contextProvider) {    return new ApplicationModule_ProvideDBAdapter$app_prodReleaseFactory(module, contextProvider);
  }
}

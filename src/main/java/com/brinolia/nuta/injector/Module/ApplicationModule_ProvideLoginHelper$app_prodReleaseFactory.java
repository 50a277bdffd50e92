/*
 * Supplies a LoginHelper straight from the module, with no dependencies and no caching of its own;
 * each get() calls the module again.
 */
package com.brinolia.nuta.injector.Module;

import com.brinolia.nuta.utils.LoginHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideLoginHelper$app_prodReleaseFactory
    implements Factory<LoginHelper> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideLoginHelper$app_prodReleaseFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public LoginHelper get() {
    // A null helper from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNull(
        module.provideLoginHelper$app_prodRelease(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LoginHelper> create(ApplicationModule module) {    return new ApplicationModule_ProvideLoginHelper$app_prodReleaseFactory(module);
  }
}

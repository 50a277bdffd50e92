/*
 * Dagger factory for the Context. Each get call asks
 * ApplicationModule.providesContext$app_prodRelease again. If that returns null, checkNotNull
 * throws a NullPointerException carrying the message below.
 */
package com.brinolia.nuta.injector.Module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesContext$app_prodReleaseFactory implements Factory<Context> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesContext$app_prodReleaseFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.providesContext$app_prodRelease(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ApplicationModule module) {
    return new ApplicationModule_ProvidesContext$app_prodReleaseFactory(module);
  }
}

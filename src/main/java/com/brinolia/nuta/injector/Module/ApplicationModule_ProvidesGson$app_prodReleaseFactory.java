/*
 * Dagger factory for Gson. Each get call asks ApplicationModule.providesGson$app_prodRelease for
 * an instance, and a null result is rejected at once with the message below.
 */
package com.brinolia.nuta.injector.Module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesGson$app_prodReleaseFactory implements Factory<Gson> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesGson$app_prodReleaseFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.providesGson$app_prodRelease(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(ApplicationModule module) {
    return new ApplicationModule_ProvidesGson$app_prodReleaseFactory(module);
  }
}

/*
 * Supplies a DiffCallback from the module's no-argument method, calling it anew on every get()
 * because the factory keeps no instance.
 */
package com.brinolia.nuta.injector.Module;

import com.brinolia.nuta.base.DiffCallback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesDiffCallback$app_prodReleaseFactory
    implements Factory<DiffCallback> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesDiffCallback$app_prodReleaseFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public DiffCallback get() {
    // Rejects a null result with a NullPointerException and the message below, instead of
    // returning null to the caller.
    return Preconditions.checkNotNull(
        module.providesDiffCallback$app_prodRelease(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DiffCallback> create(ApplicationModule module) {    return new ApplicationModule_ProvidesDiffCallback$app_prodReleaseFactory(module);
  }
}

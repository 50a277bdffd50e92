/*
 * Dagger factory for the RxBus. get calls the module method each time, so whether everyone shares
 * one bus depends on that method or on the scope it is bound in. A null result is rejected with
 * the message below.
 */
package com.brinolia.nuta.injector.Module;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesRxBus$app_prodReleaseFactory implements Factory<RxBus> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidesRxBus$app_prodReleaseFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public RxBus get() {
    return Preconditions.checkNotNull(
        module.providesRxBus$app_prodRelease(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxBus> create(ApplicationModule module) {
    return new ApplicationModule_ProvidesRxBus$app_prodReleaseFactory(module);
  }
}

/*
 * Turns CoreModule's SnapCore provide method into a Factory. get() calls the static
 * provideSnapCore, which calls the module on every request and rejects a null result.
 */
package com.lorsaria.sdk.uikit.internal.di;

import com.lorsaria.sdk.corekit.SnapCore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class CoreModule_ProvideSnapCoreFactory implements Factory<SnapCore> {
  private final CoreModule module;

  public CoreModule_ProvideSnapCoreFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public SnapCore get() {
    return provideSnapCore(module);
  }

  public static CoreModule_ProvideSnapCoreFactory create(CoreModule module) {
    return new CoreModule_ProvideSnapCoreFactory(module);
  }

  // A null returned by instance.provideSnapCore() throws NullPointerException here, before any
  // consumer receives it.
  public static SnapCore provideSnapCore(CoreModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSnapCore());
  }
}

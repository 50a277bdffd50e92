/*
 * Supplies a DateTimeUtil by delegating to UtilModule.provideDateTimeUtil and rejects a null
 * result.
 */
package com.lorsaria.sdk.uikit.internal.di.viewmodel;

import com.lorsaria.sdk.uikit.internal.util.DateTimeUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilModule_ProvideDateTimeUtilFactory implements Factory<DateTimeUtil> {
  private final UtilModule module;

  public UtilModule_ProvideDateTimeUtilFactory(UtilModule module) {
    this.module = module;
  }

  @Override
  public DateTimeUtil get() {
    // Nothing is cached here, so each get() calls the module method again. Whether the same
    // DateTimeUtil comes back is up to UtilModule.
    return provideDateTimeUtil(module);
  }

  public static UtilModule_ProvideDateTimeUtilFactory create(UtilModule module) {
    return new UtilModule_ProvideDateTimeUtilFactory(module);
  }

  public static DateTimeUtil provideDateTimeUtil(UtilModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDateTimeUtil());
  }
}

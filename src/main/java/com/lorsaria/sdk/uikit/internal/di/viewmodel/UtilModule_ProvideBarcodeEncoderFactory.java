/*
 * Supplies a BarcodeEncoder by calling UtilModule.provideBarcodeEncoder. Both get() and the static
 * provideBarcodeEncoder take this path.
 */
package com.lorsaria.sdk.uikit.internal.di.viewmodel;

import com.lorsaria.sdk.uikit.internal.util.BarcodeEncoder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilModule_ProvideBarcodeEncoderFactory implements Factory<BarcodeEncoder> {
  private final UtilModule module;

  public UtilModule_ProvideBarcodeEncoderFactory(UtilModule module) {
    this.module = module;
  }

  @Override
  public BarcodeEncoder get() {
    return provideBarcodeEncoder(module);
  }

  public static UtilModule_ProvideBarcodeEncoderFactory create(UtilModule module) {
    return new UtilModule_ProvideBarcodeEncoderFactory(module);
  }

  public static BarcodeEncoder provideBarcodeEncoder(UtilModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive a null encoder.
    return Preconditions.checkNotNullFromProvides(instance.provideBarcodeEncoder());
  }
}

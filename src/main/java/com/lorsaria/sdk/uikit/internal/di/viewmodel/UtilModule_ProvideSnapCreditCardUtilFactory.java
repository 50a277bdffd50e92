/*
 * Supplies a SnapCreditCardUtil by calling UtilModule.provideSnapCreditCardUtil. The instance
 * get() and the static helper share that one path.
 */
package com.lorsaria.sdk.uikit.internal.di.viewmodel;

import com.lorsaria.sdk.uikit.internal.util.SnapCreditCardUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilModule_ProvideSnapCreditCardUtilFactory implements Factory<SnapCreditCardUtil> {
  private final UtilModule module;

  public UtilModule_ProvideSnapCreditCardUtilFactory(UtilModule module) {
    this.module = module;
  }

  @Override
  public SnapCreditCardUtil get() {
    return provideSnapCreditCardUtil(module);
  }

  public static UtilModule_ProvideSnapCreditCardUtilFactory create(UtilModule module) {
    return new UtilModule_ProvideSnapCreditCardUtilFactory(module);
  }

  public static SnapCreditCardUtil provideSnapCreditCardUtil(UtilModule instance) {
    // If the module method returns null, checkNotNullFromProvides throws a NullPointerException
    // here instead of passing null on to the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideSnapCreditCardUtil());
  }
}

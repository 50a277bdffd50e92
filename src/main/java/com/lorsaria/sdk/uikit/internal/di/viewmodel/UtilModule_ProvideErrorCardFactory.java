/*
 * Supplies an ErrorCard by delegating to UtilModule.provideErrorCard. A null result becomes a
 * NullPointerException.
 */
package com.lorsaria.sdk.uikit.internal.di.viewmodel;

import com.lorsaria.sdk.uikit.internal.presentation.errorcard.ErrorCard;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilModule_ProvideErrorCardFactory implements Factory<ErrorCard> {
  private final UtilModule module;

  public UtilModule_ProvideErrorCardFactory(UtilModule module) {
    this.module = module;
  }

  @Override
  public ErrorCard get() {
    return provideErrorCard(module);
  }

  public static UtilModule_ProvideErrorCardFactory create(UtilModule module) {
    return new UtilModule_ProvideErrorCardFactory(module);
  }

  public static ErrorCard provideErrorCard(UtilModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideErrorCard());
  }
}

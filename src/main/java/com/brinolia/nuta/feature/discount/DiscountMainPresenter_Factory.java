/*
 * Builds a DiscountMainPresenter from a Context provider. Each get call fetches a context and
 * passes it to a new presenter, and create is a static shortcut for the constructor.
 */
package com.brinolia.nuta.feature.discount;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DiscountMainPresenter_Factory implements Factory<DiscountMainPresenter> {
  private final Provider<Context> contextProvider;

  public DiscountMainPresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DiscountMainPresenter get() {
    return new DiscountMainPresenter(contextProvider.get());
  }

  public static Factory<DiscountMainPresenter> create(Provider<Context> contextProvider) {
    return new DiscountMainPresenter_Factory(contextProvider);
  }
}

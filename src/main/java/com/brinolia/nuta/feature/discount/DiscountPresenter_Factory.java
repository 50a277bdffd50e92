/*
 * Builds a DiscountPresenter from a Context provider. Each get call fetches a context and
 * constructs a new presenter, and create simply wraps the constructor.
 */
package com.brinolia.nuta.feature.discount;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DiscountPresenter_Factory implements Factory<DiscountPresenter> {
  private final Provider<Context> contextProvider;

  public DiscountPresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DiscountPresenter get() {
    return new DiscountPresenter(contextProvider.get());
  }

  public static Factory<DiscountPresenter> create(Provider<Context> contextProvider) {
    return new DiscountPresenter_Factory(contextProvider);
  }
}

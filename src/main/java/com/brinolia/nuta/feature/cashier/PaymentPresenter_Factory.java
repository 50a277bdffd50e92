/*
 * Builds PaymentPresenter objects from two providers, a Context and an RxBus. Both are read in
 * that order each time get() is called and passed to the constructor.
 */
package com.brinolia.nuta.feature.cashier;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentPresenter_Factory implements Factory<PaymentPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public PaymentPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public PaymentPresenter get() {
    // Nothing is set on the presenter after its constructor here, unlike the cashier and receipt
    // factories.
    return new PaymentPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<PaymentPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new PaymentPresenter_Factory(contextProvider, rxBusProvider);
  }
}

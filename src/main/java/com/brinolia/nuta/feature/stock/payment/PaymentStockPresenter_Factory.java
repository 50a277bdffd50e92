/*
 * Creates a payment presenter from a context and an event bus, and nothing is fetched until get
 * runs. Each get call constructs a new presenter.
 */
package com.brinolia.nuta.feature.stock.payment;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentStockPresenter_Factory implements Factory<PaymentStockPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public PaymentStockPresenter_Factory(
      Provider<Context> contextProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public PaymentStockPresenter get() {
    return new PaymentStockPresenter(contextProvider.get(), rxBusProvider.get());
  }

  /**
   * Only wraps the two providers and does no lookup itself, so both are read later in get.
   */
  public static Factory<PaymentStockPresenter> create(
      Provider<Context> contextProvider, Provider<RxBus> rxBusProvider) {
    return new PaymentStockPresenter_Factory(contextProvider, rxBusProvider);
  }
}

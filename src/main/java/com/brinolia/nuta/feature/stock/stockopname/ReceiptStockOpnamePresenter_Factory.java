/*
 * Creates a stock-opname receipt presenter from a context and an event bus, taken from providers
 * at each get call, so every call returns a separate presenter.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiptStockOpnamePresenter_Factory implements Factory<ReceiptStockOpnamePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public ReceiptStockOpnamePresenter_Factory(
      Provider<Context> contextProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public ReceiptStockOpnamePresenter get() {
    return new ReceiptStockOpnamePresenter(contextProvider.get(), rxBusProvider.get());
  }

  /**
   * Only stores the two providers, and neither is read until get runs.
   */
  public static Factory<ReceiptStockOpnamePresenter> create(
      Provider<Context> contextProvider, Provider<RxBus> rxBusProvider) {
    return new ReceiptStockOpnamePresenter_Factory(contextProvider, rxBusProvider);
  }
}

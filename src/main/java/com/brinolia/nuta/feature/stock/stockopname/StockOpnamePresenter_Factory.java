/*
 * Builds a StockOpnamePresenter on demand by pulling a Context and an RxBus from the two stored
 * providers and passing them to the constructor in that order.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StockOpnamePresenter_Factory implements Factory<StockOpnamePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxbusProvider;

  public StockOpnamePresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxbusProvider) {
    this.contextProvider = contextProvider;
    this.rxbusProvider = rxbusProvider;
  }

  @Override
  public StockOpnamePresenter get() {
    // Nothing is cached: each get() calls both providers and the constructor again, so every call
    // returns a new presenter object.
    return new StockOpnamePresenter(contextProvider.get(), rxbusProvider.get());
  }

  public static Factory<StockOpnamePresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxbusProvider) {
    return new StockOpnamePresenter_Factory(contextProvider, rxbusProvider);
  }
}

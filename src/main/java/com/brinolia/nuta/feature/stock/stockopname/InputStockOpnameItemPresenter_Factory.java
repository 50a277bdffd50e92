/*
 * Creates the stock-opname item presenter from a context, a database adapter and an event bus,
 * drawing all three from providers only when get runs. Each get constructs a new presenter, and
 * the factory holds no presenter itself.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputStockOpnameItemPresenter_Factory implements Factory<InputStockOpnameItemPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputStockOpnameItemPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public InputStockOpnameItemPresenter get() {
    // The arguments are fetched left to right in the constructor's order: context, then database
    // adapter, then bus.
    return new InputStockOpnameItemPresenter(
        contextProvider.get(), dbAdapterProvider.get(), rxBusProvider.get());
  }

  public static Factory<InputStockOpnameItemPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider) {
    return new InputStockOpnameItemPresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider);
  }
}

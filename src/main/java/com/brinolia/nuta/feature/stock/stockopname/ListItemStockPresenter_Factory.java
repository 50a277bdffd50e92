/*
 * Builds the stock-list presenter from four dependencies, a context, a database adapter, an event
 * bus and a web-service interface, each pulled from its provider only inside get. Every get call
 * runs the constructor again and returns a new presenter.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ListItemStockPresenter_Factory implements Factory<ListItemStockPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ListItemStockPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ListItemStockPresenter get() {
    // The providers are read in the order of the constructor's parameters, and because all four
    // types differ, a wrong order would fail to compile.
    return new ListItemStockPresenter(
        contextProvider.get(), dbAdapterProvider.get(), rxBusProvider.get(), wsProvider.get());
  }

  public static Factory<ListItemStockPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ListItemStockPresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider, wsProvider);
  }
}

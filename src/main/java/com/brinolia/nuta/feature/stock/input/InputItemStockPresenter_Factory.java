/*
 * Builds InputItemStockPresenter instances for Dagger's Factory contract. get() reads a context, a
 * DB adapter and a bus from the providers, in that order, and hands all three to the constructor,
 * so the presenter is complete when returned.
 */
package com.brinolia.nuta.feature.stock.input;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputItemStockPresenter_Factory implements Factory<InputItemStockPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputItemStockPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public InputItemStockPresenter get() {
    // Argument order must match the constructor: context, DBAdapter, then RxBus. Each of the three
    // has a distinct type, so a mismatch fails to compile rather than passing wrong values.
    return new InputItemStockPresenter(contextProvider.get(), dbAdapterProvider.get(), rxBusProvider.get());
  }

  public static Factory<InputItemStockPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    return new InputItemStockPresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider);
  }
}

/*
 * Produces an ItemStokPresenter from four providers: Context, DBAdapter, InterfaceWS and RxBus.
 * get() reads each provider once and passes the values positionally. The static create mirrors the
 * constructor with the same argument order.
 */
package com.brinolia.nuta.feature.report.itemstok;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemStokPresenter_Factory implements Factory<ItemStokPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<RxBus> rxBusProvider;

  /**
   * The parameter order must match the order get() uses when calling the presenter's constructor.
   * Swapping two providers of different types fails to compile, but the order here is the contract
   * callers of create rely on.
   */
  public ItemStokPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.wsProvider = wsProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public ItemStokPresenter get() {
    // Four provider reads happen per call, in argument order. No instance is cached, so each get()
    // builds a separate ItemStokPresenter.
    return new ItemStokPresenter(
        contextProvider.get(), dbAdapterProvider.get(), wsProvider.get(), rxBusProvider.get());
  }

  public static Factory<ItemStokPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider,
      Provider<RxBus> rxBusProvider) {
    return new ItemStokPresenter_Factory(contextProvider, dbAdapterProvider, wsProvider, rxBusProvider);
  }
}

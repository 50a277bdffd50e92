/*
 * Builds a CustomerPresenter from four dependencies: a context, a database adapter, a web-service
 * interface and an event bus. Each comes from a provider stored at construction. The factory
 * itself serves as a Provider of the presenter, for example to the customer activity injector.
 */
package com.brinolia.nuta.feature.customer;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CustomerPresenter_Factory implements Factory<CustomerPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<RxBus> rxBusProvider;

  public CustomerPresenter_Factory(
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
  public CustomerPresenter get() {
    // Creates a fresh presenter per call, with arguments in constructor order. If the bus provider
    // is scoped, the presenter and the customer activity receive the same bus.
    return new CustomerPresenter(
        contextProvider.get(), dbAdapterProvider.get(), wsProvider.get(), rxBusProvider.get());
  }

  public static Factory<CustomerPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider,
      Provider<RxBus> rxBusProvider) {
    return new CustomerPresenter_Factory(
        contextProvider, dbAdapterProvider, wsProvider, rxBusProvider);
  }
}

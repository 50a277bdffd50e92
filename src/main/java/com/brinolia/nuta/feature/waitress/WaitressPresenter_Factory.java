/*
 * Builds WaitressPresenter objects from four providers: a Context, a DBAdapter, an InterfaceWS and
 * an RxBus. The providers are only stored at construction and are queried again on every get(),
 * which is when each presenter is built.
 */
package com.brinolia.nuta.feature.waitress;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WaitressPresenter_Factory implements Factory<WaitressPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<RxBus> rxBusProvider;

  public WaitressPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.wsProvider = wsProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public WaitressPresenter get() {
    // The arguments follow the constructor's order, with InterfaceWS third and RxBus last. Each
    // call returns a presenter that was not handed out before.
    return new WaitressPresenter(contextProvider.get(), dbAdapterProvider.get(), 
        wsProvider.get(), rxBusProvider.get());
  }

  public static Factory<WaitressPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<InterfaceWS> wsProvider,
      Provider<RxBus> rxBusProvider) {
    // Static equivalent of the constructor. Swapping two providers of different types would not
    // compile, so the order stays enforced by the parameter types.
    return new WaitressPresenter_Factory(contextProvider, dbAdapterProvider, wsProvider, 
        rxBusProvider);
  }
}

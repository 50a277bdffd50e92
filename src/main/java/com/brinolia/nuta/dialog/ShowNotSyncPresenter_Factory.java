/*
 * Makes ShowNotSyncPresenter objects from an RxBus and an InterfaceWS; unlike the other presenter
 * factories here, it needs no Context.
 */
package com.brinolia.nuta.dialog;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShowNotSyncPresenter_Factory implements Factory<ShowNotSyncPresenter> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ShowNotSyncPresenter_Factory(Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    this.rxBusProvider = rxBusProvider;
    this.wsProvider = wsProvider;
  }

  /**
   * Each call reads the bus provider, then the web-service provider, and passes both to a new
   * presenter.
   */
  @Override
  public ShowNotSyncPresenter get() {
    return new ShowNotSyncPresenter(rxBusProvider.get(), wsProvider.get());
  }

  public static Factory<ShowNotSyncPresenter> create(Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ShowNotSyncPresenter_Factory(rxBusProvider, wsProvider);
  }
}

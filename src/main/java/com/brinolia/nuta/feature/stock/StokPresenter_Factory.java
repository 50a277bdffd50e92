/*
 * Creates StokPresenter instances for Dagger's Factory contract. Each get() reads a context, a bus
 * and a WS interface from the three providers and passes them straight to the constructor. The
 * presenter therefore gets all its dependencies at construction and needs no field injection
 * afterwards.
 */
package com.brinolia.nuta.feature.stock;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StokPresenter_Factory implements Factory<StokPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceWS> wsProvider;

  public StokPresenter_Factory(Provider<Context> contextProvider, Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public StokPresenter get() {
    return new StokPresenter(contextProvider.get(), rxBusProvider.get(), wsProvider.get());
  }

  /**
   * Stores the providers only. None is asked for a value until get().
   */
  public static Factory<StokPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider) {
    return new StokPresenter_Factory(contextProvider, rxBusProvider, wsProvider);
  }
}

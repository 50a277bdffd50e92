/*
 * Creates a MainPresenter on each get() call from a Context, an RxBus and an InterfaceWS drawn
 * from the stored providers and passed to the constructor in that order. Unlike
 * HistoryListPresenter_Factory, this factory sets no fields after construction. Everything the
 * presenter receives from it arrives through the constructor.
 */
package com.brinolia.nuta.feature.home;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<InterfaceWS> wsProvider;

  public MainPresenter_Factory(Provider<Context> contextProvider, Provider<RxBus> rxBusProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public MainPresenter get() {
    return new MainPresenter(contextProvider.get(), rxBusProvider.get(), wsProvider.get());
  }

  public static Factory<MainPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider) {
    return new MainPresenter_Factory(contextProvider, rxBusProvider, wsProvider);
  }
}

/*
 * Dagger factory for ReportStockCardPresenter, the only presenter here that needs three
 * dependencies: a Context, an InterfaceWS and an RxBus, each from its own Provider.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportStockCardPresenter_Factory implements Factory<ReportStockCardPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<RxBus> rxBusProvider;

  public ReportStockCardPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public ReportStockCardPresenter get() {
    return new ReportStockCardPresenter(contextProvider.get(), wsProvider.get(), rxBusProvider.get());
  }

  /**
   * The Providers must be passed in the constructor's order; because their types differ, putting
   * them in the wrong order would not compile.
   */
  public static Factory<ReportStockCardPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider, Provider<RxBus> rxBusProvider) {
    return new ReportStockCardPresenter_Factory(contextProvider, wsProvider, rxBusProvider);
  }
}

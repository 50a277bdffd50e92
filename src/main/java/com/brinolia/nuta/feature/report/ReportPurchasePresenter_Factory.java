/*
 * Dagger factory producing ReportPurchasePresenter instances from a Context and an InterfaceWS
 * supplied by two Providers.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportPurchasePresenter_Factory implements Factory<ReportPurchasePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ReportPurchasePresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ReportPurchasePresenter get() {
    return new ReportPurchasePresenter(contextProvider.get(), wsProvider.get());
  }

  /**
   * Static creator returning the same kind of factory the constructor makes.
   */
  public static Factory<ReportPurchasePresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ReportPurchasePresenter_Factory(contextProvider, wsProvider);
  }
}

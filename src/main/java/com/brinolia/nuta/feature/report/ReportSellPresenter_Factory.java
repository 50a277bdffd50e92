/*
 * Dagger factory that creates ReportSellPresenter objects on request from a Context Provider and
 * an InterfaceWS Provider.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportSellPresenter_Factory implements Factory<ReportSellPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ReportSellPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ReportSellPresenter get() {
    return new ReportSellPresenter(contextProvider.get(), wsProvider.get());
  }

  public static Factory<ReportSellPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ReportSellPresenter_Factory(contextProvider, wsProvider);
  }
}

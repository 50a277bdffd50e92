/*
 * Dagger factory whose get() creates a ReportSaleTypePresenter, passing the Context and the
 * InterfaceWS currently offered by its two Providers.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportSaleTypePresenter_Factory implements Factory<ReportSaleTypePresenter> {
  private final Provider<Context> contextProvider;

  /**
   * Held unread until get(), so constructing the factory asks for no InterfaceWS.
   */
  private final Provider<InterfaceWS> wsProvider;

  public ReportSaleTypePresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ReportSaleTypePresenter get() {
    // Makes a new presenter per call; nothing is cached in this class.
    return new ReportSaleTypePresenter(contextProvider.get(), wsProvider.get());
  }

  public static Factory<ReportSaleTypePresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ReportSaleTypePresenter_Factory(contextProvider, wsProvider);
  }
}

/*
 * Dagger factory for ReportPaymentMethodPresenter: get() asks both Providers for a value and
 * passes the Context and InterfaceWS to the presenter's constructor.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportPaymentMethodPresenter_Factory
    implements Factory<ReportPaymentMethodPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ReportPaymentMethodPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ReportPaymentMethodPresenter get() {
    return new ReportPaymentMethodPresenter(contextProvider.get(), wsProvider.get());
  }

  public static Factory<ReportPaymentMethodPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ReportPaymentMethodPresenter_Factory(contextProvider, wsProvider);
  }
}

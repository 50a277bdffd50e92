/*
 * Dagger factory that turns a Context Provider and an InterfaceWS Provider into new
 * ReportPaymentPresenter instances on demand.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportPaymentPresenter_Factory implements Factory<ReportPaymentPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ReportPaymentPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ReportPaymentPresenter get() {
    // Both Providers are consulted on each call, Context first, so each presenter gets whatever
    // those Providers return at that moment.
    return new ReportPaymentPresenter(contextProvider.get(), wsProvider.get());
  }

  public static Factory<ReportPaymentPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ReportPaymentPresenter_Factory(contextProvider, wsProvider);
  }
}

/*
 * Dagger factory that builds a ReportAccountPresenter from a Context and an InterfaceWS, each
 * taken from its Provider at the moment get() runs.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportAccountPresenter_Factory implements Factory<ReportAccountPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ReportAccountPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ReportAccountPresenter get() {
    return new ReportAccountPresenter(contextProvider.get(), wsProvider.get());
  }

  public static Factory<ReportAccountPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceWS> wsProvider) {
    return new ReportAccountPresenter_Factory(contextProvider, wsProvider);
  }
}

/*
 * Builds a ReportStockPresenter from a Context provider and an InterfaceWS provider kept as
 * fields. The static create simply calls the constructor.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportStockPresenter_Factory implements Factory<ReportStockPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ReportStockPresenter_Factory(
      Provider<Context> contextProvider, Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ReportStockPresenter get() {
    // The providers are read at each call, not at construction. Every get() yields a new
    // presenter, possibly wired to shared or fresh dependencies depending on their bindings.
    return new ReportStockPresenter(contextProvider.get(), wsProvider.get());
  }

  public static Factory<ReportStockPresenter> create(
      Provider<Context> contextProvider, Provider<InterfaceWS> wsProvider) {
    return new ReportStockPresenter_Factory(contextProvider, wsProvider);
  }
}

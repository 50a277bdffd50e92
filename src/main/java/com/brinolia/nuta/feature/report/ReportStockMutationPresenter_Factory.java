/*
 * Creates a ReportStockMutationPresenter on demand from a Context provider and an InterfaceWS
 * provider. Each get() asks both providers for a value and passes them to the constructor in that
 * order.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportStockMutationPresenter_Factory
    implements Factory<ReportStockMutationPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceWS> wsProvider;

  public ReportStockMutationPresenter_Factory(
      Provider<Context> contextProvider, Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public ReportStockMutationPresenter get() {
    // Nothing is cached here, so two get() calls give two separate presenters. Whether they share
    // a Context or InterfaceWS depends on how those providers are bound.
    return new ReportStockMutationPresenter(contextProvider.get(), wsProvider.get());
  }

  public static Factory<ReportStockMutationPresenter> create(
      Provider<Context> contextProvider, Provider<InterfaceWS> wsProvider) {
    return new ReportStockMutationPresenter_Factory(contextProvider, wsProvider);
  }
}

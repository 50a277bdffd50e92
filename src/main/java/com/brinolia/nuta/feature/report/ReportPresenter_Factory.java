/*
 * Dagger factory that builds a ReportPresenter from a Context and an RxBus, unlike the other
 * report presenter factories here, which pass an InterfaceWS.
 */
package com.brinolia.nuta.feature.report;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportPresenter_Factory implements Factory<ReportPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public ReportPresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public ReportPresenter get() {
    // Each call creates a new presenter and fetches both arguments again from their Providers.
    return new ReportPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<ReportPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new ReportPresenter_Factory(contextProvider, rxBusProvider);
  }
}

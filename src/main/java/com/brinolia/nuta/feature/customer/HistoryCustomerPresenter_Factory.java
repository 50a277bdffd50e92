/*
 * Builds a HistoryCustomerPresenter from a context, a database adapter and a web-service
 * interface, each obtained from a provider kept since construction. Because it is a Provider of
 * the presenter, it can back the history customer activity injector.
 */
package com.brinolia.nuta.feature.customer;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryCustomerPresenter_Factory implements Factory<HistoryCustomerPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  public HistoryCustomerPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public HistoryCustomerPresenter get() {
    return new HistoryCustomerPresenter(
        contextProvider.get(), dbAdapterProvider.get(), wsProvider.get());
  }

  public static Factory<HistoryCustomerPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider) {
    return new HistoryCustomerPresenter_Factory(contextProvider, dbAdapterProvider, wsProvider);
  }
}

/*
 * Makes a purchase presenter from a context, a database adapter and a web-service interface,
 * pulling all three from providers only inside get. Each get call returns a newly constructed
 * presenter.
 */
package com.brinolia.nuta.feature.stock.purchase;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PurchasePresenter_Factory implements Factory<PurchasePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<InterfaceWS> wsProvider;

  public PurchasePresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.wsProvider = wsProvider;
  }

  @Override
  public PurchasePresenter get() {
    // The providers are called left to right, context, then database, then web service, which
    // matches the order of the presenter constructor's parameters.
    return new PurchasePresenter(contextProvider.get(), dbAdapterProvider.get(), wsProvider.get());
  }

  public static Factory<PurchasePresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<InterfaceWS> wsProvider) {
    return new PurchasePresenter_Factory(contextProvider, dbAdapterProvider, wsProvider);
  }
}

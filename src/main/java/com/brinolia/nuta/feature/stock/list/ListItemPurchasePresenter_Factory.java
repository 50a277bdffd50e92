/*
 * Builds the purchase-list presenter from a context, a database adapter and an event bus, each
 * taken from its provider at the moment get is called. Every get call runs the constructor again,
 * so each call returns a new presenter object.
 */
package com.brinolia.nuta.feature.stock.list;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ListItemPurchasePresenter_Factory implements Factory<ListItemPurchasePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  public ListItemPurchasePresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public ListItemPurchasePresenter get() {
    // The providers are read in argument order, context first, and their values go straight into
    // the presenter's constructor.
    return new ListItemPurchasePresenter(
        contextProvider.get(), dbAdapterProvider.get(), rxBusProvider.get());
  }

  public static Factory<ListItemPurchasePresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider) {
    return new ListItemPurchasePresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider);
  }
}

/*
 * Makes ListItemPresenter instances from a Context, a DBAdapter and an RxBus, each taken from its
 * own provider at the moment get() is called. The constructor and create store the providers
 * unchanged, so any failure in them shows up only when get() runs.
 */
package com.brinolia.nuta.feature.cashier;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ListItemPresenter_Factory implements Factory<ListItemPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  public ListItemPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public ListItemPresenter get() {
    // Every call yields a new presenter, and the three providers are read left to right.
    return new ListItemPresenter(
        contextProvider.get(), dbAdapterProvider.get(), rxBusProvider.get());
  }

  public static Factory<ListItemPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<RxBus> rxBusProvider) {
    return new ListItemPresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider);
  }
}

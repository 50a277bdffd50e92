/*
 * Builds AddTaxPresenter objects from three providers kept since construction. Each get() pulls a
 * Context, a DBAdapter and an RxBus, in that order, and passes them straight to the presenter's
 * constructor.
 */
package com.brinolia.nuta.feature.tax;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddTaxPresenter_Factory implements Factory<AddTaxPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  public AddTaxPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public AddTaxPresenter get() {
    // Because of the new expression, every call returns a distinct presenter, and all three
    // providers are queried again each time rather than their values being cached here.
    return new AddTaxPresenter(contextProvider.get(), dbAdapterProvider.get(), 
        rxBusProvider.get());
  }

  public static Factory<AddTaxPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    // A static shortcut for the constructor, with the same argument order.
    return new AddTaxPresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider);
  }
}

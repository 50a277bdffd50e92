/*
 * Builds AddDiscountPresenter instances from three providers: a Context, a DBAdapter and an RxBus.
 * Each get call pulls one value from every provider in that order and passes them to the presenter
 * constructor. The create method is a static shortcut for the constructor.
 */
package com.brinolia.nuta.feature.discount;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddDiscountPresenter_Factory implements Factory<AddDiscountPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  public AddDiscountPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public AddDiscountPresenter get() {
    // The new keyword means each get call returns a distinct presenter, even when the providers
    // hand back shared dependencies.
    return new AddDiscountPresenter(contextProvider.get(), dbAdapterProvider.get(), rxBusProvider.get());
  }

  public static Factory<AddDiscountPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    return new AddDiscountPresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider);
  }
}

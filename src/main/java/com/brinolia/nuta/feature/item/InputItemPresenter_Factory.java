/*
 * Produces InputItemPresenter objects for Dagger. get draws a Context, a DBAdapter and an RxBus
 * from three providers and passes them to the constructor in that order.
 */
package com.brinolia.nuta.feature.item;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputItemPresenter_Factory implements Factory<InputItemPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputItemPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    // Only stores the providers; none is called until get, so each presenter receives values
    // looked up at the moment it is built.
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public InputItemPresenter get() {
    return new InputItemPresenter(contextProvider.get(), dbAdapterProvider.get(), rxBusProvider.get());
  }

  public static Factory<InputItemPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider, Provider<RxBus> rxBusProvider) {
    return new InputItemPresenter_Factory(contextProvider, dbAdapterProvider, rxBusProvider);
  }
}

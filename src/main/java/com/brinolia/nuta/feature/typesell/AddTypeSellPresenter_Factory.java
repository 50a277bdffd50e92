/*
 * Builds AddTypeSellPresenter objects from a Context provider and an RxBus provider. Unlike the
 * other presenter factories in this package, it takes no DBAdapter.
 */
package com.brinolia.nuta.feature.typesell;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddTypeSellPresenter_Factory implements Factory<AddTypeSellPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public AddTypeSellPresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public AddTypeSellPresenter get() {
    // Each call fetches both values again and constructs a new presenter, Context first and then
    // RxBus, matching the constructor's parameter order.
    return new AddTypeSellPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<AddTypeSellPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new AddTypeSellPresenter_Factory(contextProvider, rxBusProvider);
  }
}

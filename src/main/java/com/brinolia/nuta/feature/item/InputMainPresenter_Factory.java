/*
 * Creates InputMainPresenter objects for Dagger from a Context and an RxBus. Unlike the item and
 * modifier presenter factories, it takes no DBAdapter.
 */
package com.brinolia.nuta.feature.item;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputMainPresenter_Factory implements Factory<InputMainPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputMainPresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public InputMainPresenter get() {
    // Each call builds a new presenter from values fetched from both providers at that moment.
    return new InputMainPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<InputMainPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new InputMainPresenter_Factory(contextProvider, rxBusProvider);
  }
}

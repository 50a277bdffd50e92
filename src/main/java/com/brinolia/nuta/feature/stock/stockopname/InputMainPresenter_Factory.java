/*
 * Builds an input presenter from a context and an event bus obtained from providers at each get
 * call, so every call returns a new presenter.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputMainPresenter_Factory implements Factory<InputMainPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputMainPresenter_Factory(
      Provider<Context> contextProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public InputMainPresenter get() {
    // The context is fetched before the bus, matching the order of the constructor's parameters.
    return new InputMainPresenter(contextProvider.get(), rxBusProvider.get());
  }

  public static Factory<InputMainPresenter> create(
      Provider<Context> contextProvider, Provider<RxBus> rxBusProvider) {
    return new InputMainPresenter_Factory(contextProvider, rxBusProvider);
  }
}

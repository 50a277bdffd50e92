/*
 * Makes InputMainStockPresenter instances for Dagger's Factory contract. On every get() it reads a
 * context and a bus from the two providers and passes both to the constructor.
 */
package com.brinolia.nuta.feature.stock.input;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputMainStockPresenter_Factory implements Factory<InputMainStockPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputMainStockPresenter_Factory(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public InputMainStockPresenter get() {
    return new InputMainStockPresenter(contextProvider.get(), rxBusProvider.get());
  }

  /**
   * Only keeps the providers. Values are requested later, once per get() call.
   */
  public static Factory<InputMainStockPresenter> create(Provider<Context> contextProvider,
      Provider<RxBus> rxBusProvider) {
    return new InputMainStockPresenter_Factory(contextProvider, rxBusProvider);
  }
}

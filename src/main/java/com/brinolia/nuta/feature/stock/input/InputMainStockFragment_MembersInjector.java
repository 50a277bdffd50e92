/*
 * Stores an InputMainStockPresenter and an RxBus in the matching fields of an
 * InputMainStockFragment. injectMembers requests the presenter, then the bus, and stores each
 * right away through its own static setter. Those setters can also be called separately.
 */
package com.brinolia.nuta.feature.stock.input;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputMainStockFragment_MembersInjector implements MembersInjector<InputMainStockFragment> {
  private final Provider<InputMainStockPresenter> inputMainStockPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputMainStockFragment_MembersInjector(Provider<InputMainStockPresenter> inputMainStockPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.inputMainStockPresenterProvider = inputMainStockPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<InputMainStockFragment> create(Provider<InputMainStockPresenter> inputMainStockPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new InputMainStockFragment_MembersInjector(inputMainStockPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(InputMainStockFragment instance) {
    // Each value is stored before the next is requested, so a failure from the bus provider leaves
    // the presenter set and the bus untouched.
    injectInputMainStockPresenter(instance, inputMainStockPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectInputMainStockPresenter(InputMainStockFragment instance,
      InputMainStockPresenter inputMainStockPresenter) {
    instance.inputMainStockPresenter = inputMainStockPresenter;
  }

  public static void injectRxBus(InputMainStockFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

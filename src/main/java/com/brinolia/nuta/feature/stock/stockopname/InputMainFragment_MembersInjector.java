/*
 * Supplies the input fragment's presenter and event-bus fields, either both from stored providers
 * in injectMembers or one at a time through the two static setters. The providers are read only
 * when injection runs, so the fragment must not use either field before that.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputMainFragment_MembersInjector implements MembersInjector<InputMainFragment> {
  private final Provider<InputMainPresenter> inputMainPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputMainFragment_MembersInjector(
      Provider<InputMainPresenter> inputMainPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.inputMainPresenterProvider = inputMainPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<InputMainFragment> create(
      Provider<InputMainPresenter> inputMainPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new InputMainFragment_MembersInjector(inputMainPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(InputMainFragment instance) {
    // Both fields are reassigned on every call with fresh provider results, and neither field is
    // checked for an existing value.
    instance.inputMainPresenter = inputMainPresenterProvider.get();
    instance.rxBus = rxBusProvider.get();
  }

  public static void injectInputMainPresenter(InputMainFragment instance,
      InputMainPresenter inputMainPresenter) {
    instance.inputMainPresenter = inputMainPresenter;
  }

  public static void injectRxBus(InputMainFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

/*
 * Supplies an InputMainFragment with its presenter and event bus. injectMembers reads one
 * InputMainPresenter and one RxBus from the stored providers and assigns them through the two
 * static setters, which write the fragment's fields directly.
 */
package com.brinolia.nuta.feature.item;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputMainFragment_MembersInjector implements MembersInjector<InputMainFragment> {
  private final Provider<InputMainPresenter> inputMainPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputMainFragment_MembersInjector(
      Provider<InputMainPresenter> inputMainPresenterProvider, Provider<RxBus> rxBusProvider) {
    this.inputMainPresenterProvider = inputMainPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<InputMainFragment> create(
      Provider<InputMainPresenter> inputMainPresenterProvider, Provider<RxBus> rxBusProvider) {
    return new InputMainFragment_MembersInjector(inputMainPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(InputMainFragment instance) {
    // The presenter is injected first and the bus second. Each provider is asked once per
    // injectMembers call, so injecting the same fragment twice replaces both fields.
    injectInputMainPresenter(instance, inputMainPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectInputMainPresenter(InputMainFragment instance,
      InputMainPresenter inputMainPresenter) {
    instance.inputMainPresenter = inputMainPresenter;
  }

  public static void injectRxBus(InputMainFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

/*
 * Sets the presenter and event-bus fields of an existing InputCustomerActivity. The two providers
 * are captured when the injector is created. injectMembers takes one value from each and passes it
 * to the matching static setter, which writes the field directly.
 */
package com.brinolia.nuta.feature.customer;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputCustomerActivity_MembersInjector implements MembersInjector<InputCustomerActivity> {
  private final Provider<InputCustomerPresenter> inputCustomerPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputCustomerActivity_MembersInjector(
      Provider<InputCustomerPresenter> inputCustomerPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.inputCustomerPresenterProvider = inputCustomerPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<InputCustomerActivity> create(
      Provider<InputCustomerPresenter> inputCustomerPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new InputCustomerActivity_MembersInjector(inputCustomerPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(InputCustomerActivity instance) {
    // The presenter is set before the bus, so if the bus provider throws, the presenter has
    // already been assigned. Each call asks both providers again.
    injectInputCustomerPresenter(instance, inputCustomerPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectInputCustomerPresenter(InputCustomerActivity instance,
      InputCustomerPresenter inputCustomerPresenter) {
    instance.inputCustomerPresenter = inputCustomerPresenter;
  }

  public static void injectRxBus(InputCustomerActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

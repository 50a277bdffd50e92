/*
 * Fills the presenter and event-bus fields of an existing CustomerActivity. injectMembers reads
 * one value from each provider captured at construction and passes it to a static setter that
 * assigns the field directly.
 */
package com.brinolia.nuta.feature.customer;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomerActivity_MembersInjector implements MembersInjector<CustomerActivity> {
  private final Provider<CustomerPresenter> customerPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public CustomerActivity_MembersInjector(
      Provider<CustomerPresenter> customerPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.customerPresenterProvider = customerPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<CustomerActivity> create(
      Provider<CustomerPresenter> customerPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new CustomerActivity_MembersInjector(customerPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(CustomerActivity instance) {
    // The presenter is injected first, then the bus. Both providers are consulted on every call,
    // so repeated injection may yield different objects unless the providers are scoped.
    injectCustomerPresenter(instance, customerPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectCustomerPresenter(
      CustomerActivity instance, CustomerPresenter customerPresenter) {
    instance.customerPresenter = customerPresenter;
  }

  public static void injectRxBus(CustomerActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

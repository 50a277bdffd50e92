/*
 * Fills a WaitressActivity's WaitressPresenter and RxBus fields from two providers held since
 * construction. injectMembers fetches the presenter first and then the bus, writing each through
 * its own static setter, and either setter can be called alone.
 */
package com.brinolia.nuta.feature.waitress;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WaitressActivity_MembersInjector implements MembersInjector<WaitressActivity> {
  private final Provider<WaitressPresenter> waitressPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public WaitressActivity_MembersInjector(Provider<WaitressPresenter> waitressPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.waitressPresenterProvider = waitressPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<WaitressActivity> create(
      Provider<WaitressPresenter> waitressPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new WaitressActivity_MembersInjector(waitressPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(WaitressActivity instance) {
    // The presenter is set before the bus is fetched, so if the bus provider throws, the activity
    // keeps the new presenter and the old bus value.
    injectWaitressPresenter(instance, waitressPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectWaitressPresenter(
      WaitressActivity instance, WaitressPresenter waitressPresenter) {
    instance.waitressPresenter = waitressPresenter;
  }

  /**
   * Sets only the bus field; the presenter field is not touched.
   */
  public static void injectRxBus(WaitressActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

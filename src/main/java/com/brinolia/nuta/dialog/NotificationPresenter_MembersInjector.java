/*
 * Injects the RxBus field of a NotificationPresenter. Its static injectRxBus is also what
 * NotificationPresenter_Factory calls right after constructing a presenter.
 */
package com.brinolia.nuta.dialog;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationPresenter_MembersInjector
    implements MembersInjector<NotificationPresenter> {
  private final Provider<RxBus> rxBusProvider;

  public NotificationPresenter_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<NotificationPresenter> create(Provider<RxBus> rxBusProvider) {
    return new NotificationPresenter_MembersInjector(rxBusProvider);
  }

  /**
   * Fetches a bus from the provider on each call and assigns it, replacing any bus already set.
   */
  @Override
  public void injectMembers(NotificationPresenter instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(NotificationPresenter instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

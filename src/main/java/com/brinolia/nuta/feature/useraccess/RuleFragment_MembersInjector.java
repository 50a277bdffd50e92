/*
 * Fills two fields of a RuleFragment, a UserAccessPresenter and an RxBus, each from its own
 * provider. injectMembers fetches and assigns them one after another, and each has a static setter
 * that can be used alone.
 */
package com.brinolia.nuta.feature.useraccess;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RuleFragment_MembersInjector implements MembersInjector<RuleFragment> {
  private final Provider<UserAccessPresenter> userAccessPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public RuleFragment_MembersInjector(Provider<UserAccessPresenter> userAccessPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.userAccessPresenterProvider = userAccessPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<RuleFragment> create(
      Provider<UserAccessPresenter> userAccessPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new RuleFragment_MembersInjector(userAccessPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(RuleFragment instance) {
    // The presenter is fetched and set before the bus is fetched, so a failure in the bus provider
    // leaves the fragment with a presenter but no bus.
    injectUserAccessPresenter(instance, userAccessPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectUserAccessPresenter(
      RuleFragment instance, UserAccessPresenter userAccessPresenter) {
    instance.userAccessPresenter = userAccessPresenter;
  }

  /**
   * Sets only the bus field; the presenter field is untouched, so calling this alone leaves the
   * presenter as it was.
   */
  public static void injectRxBus(RuleFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

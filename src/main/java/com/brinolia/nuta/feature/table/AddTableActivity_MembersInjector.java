/*
 * Supplies an AddTableActivity with its rxBus and addTablePresenter fields after the activity
 * object exists. injectMembers pulls one value from each stored provider, RxBus first and then the
 * presenter, and passes each to a static setter that assigns the field directly; those setters can
 * also be called on their own.
 */
package com.brinolia.nuta.feature.table;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddTableActivity_MembersInjector implements MembersInjector<AddTableActivity> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<AddTablePresenter> addTablePresenterProvider;

  public AddTableActivity_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<AddTablePresenter> addTablePresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.addTablePresenterProvider = addTablePresenterProvider;
  }

  public static MembersInjector<AddTableActivity> create(Provider<RxBus> rxBusProvider,
      Provider<AddTablePresenter> addTablePresenterProvider) {
    return new AddTableActivity_MembersInjector(rxBusProvider, addTablePresenterProvider);
  }

  @Override
  public void injectMembers(AddTableActivity instance) {
    // If the presenter provider throws, rxBus has already been assigned on the next line's
    // predecessor and stays set.
    injectRxBus(instance, rxBusProvider.get());
    injectAddTablePresenter(instance, addTablePresenterProvider.get());
  }

  public static void injectRxBus(AddTableActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectAddTablePresenter(AddTableActivity instance,
      AddTablePresenter addTablePresenter) {
    instance.addTablePresenter = addTablePresenter;
  }
}

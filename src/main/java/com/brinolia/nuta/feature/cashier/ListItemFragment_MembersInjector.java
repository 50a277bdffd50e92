/*
 * Injects a ListItemFragment's listItemPresenter and rxBus fields after construction. create and
 * the constructor only store the two providers; nothing is fetched until injectMembers runs. It
 * reads the presenter provider and then the bus provider, and assigns each result through its
 * static setter.
 */
package com.brinolia.nuta.feature.cashier;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ListItemFragment_MembersInjector implements MembersInjector<ListItemFragment> {
  private final Provider<ListItemPresenter> listItemPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public ListItemFragment_MembersInjector(
      Provider<ListItemPresenter> listItemPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.listItemPresenterProvider = listItemPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ListItemFragment> create(
      Provider<ListItemPresenter> listItemPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new ListItemFragment_MembersInjector(listItemPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(ListItemFragment instance) {
    // The presenter is set first and the bus second. Both lookups happen on every injection, so
    // injecting again can swap both fields.
    injectListItemPresenter(instance, listItemPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectListItemPresenter(ListItemFragment instance,
      ListItemPresenter listItemPresenter) {
    instance.listItemPresenter = listItemPresenter;
  }

  public static void injectRxBus(ListItemFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

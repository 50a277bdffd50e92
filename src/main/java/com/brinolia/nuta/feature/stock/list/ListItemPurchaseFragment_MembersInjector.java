/*
 * Fills a fragment's presenter and event-bus fields from two providers, either both at once
 * through injectMembers or one at a time through the static setters. The providers are held from
 * construction and are asked for a value only when injection runs, so the fragment must be
 * injected before it reads either field.
 */
package com.brinolia.nuta.feature.stock.list;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ListItemPurchaseFragment_MembersInjector implements MembersInjector<ListItemPurchaseFragment> {
  private final Provider<ListItemPurchasePresenter> listItemStokPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public ListItemPurchaseFragment_MembersInjector(
      Provider<ListItemPurchasePresenter> listItemStokPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.listItemStokPresenterProvider = listItemStokPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ListItemPurchaseFragment> create(
      Provider<ListItemPurchasePresenter> listItemStokPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new ListItemPurchaseFragment_MembersInjector(listItemStokPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(ListItemPurchaseFragment instance) {
    // The presenter is set before the bus, and each call asks both providers again, so injecting
    // twice overwrites the fields with whatever the providers return then.
    instance.listItemStokPresenter = listItemStokPresenterProvider.get();
    instance.rxBus = rxBusProvider.get();
  }

  /**
   * The static setters each write one field without any provider, and the fragment's fields must
   * be reachable from this package for the assignment to compile.
   */
  public static void injectListItemStokPresenter(ListItemPurchaseFragment instance,
      ListItemPurchasePresenter listItemStokPresenter) {
    instance.listItemStokPresenter = listItemStokPresenter;
  }

  public static void injectRxBus(ListItemPurchaseFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

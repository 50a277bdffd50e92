/*
 * Fills the stock-list fragment's presenter and event-bus fields, either both together from stored
 * providers in injectMembers or one at a time through the static setters. Nothing is fetched when
 * the injector is built, only when injection runs, and the fragment's fields stay at their
 * defaults until then.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ListItemStockFragment_MembersInjector implements MembersInjector<ListItemStockFragment> {
  private final Provider<ListItemStockPresenter> listItemStockPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public ListItemStockFragment_MembersInjector(
      Provider<ListItemStockPresenter> listItemStockPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.listItemStockPresenterProvider = listItemStockPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ListItemStockFragment> create(
      Provider<ListItemStockPresenter> listItemStockPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new ListItemStockFragment_MembersInjector(listItemStockPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(ListItemStockFragment instance) {
    // The presenter is set first, then the bus, and each call asks both providers again and
    // overwrites the fields.
    instance.listItemStockPresenter = listItemStockPresenterProvider.get();
    instance.rxBus = rxBusProvider.get();
  }

  public static void injectListItemStockPresenter(ListItemStockFragment instance,
      ListItemStockPresenter listItemStockPresenter) {
    instance.listItemStockPresenter = listItemStockPresenter;
  }

  /**
   * Sets only the bus and leaves the presenter field as it was.
   */
  public static void injectRxBus(ListItemStockFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

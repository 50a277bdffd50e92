/*
 * Fills the listItemPresenter and rxBus fields of an existing ListItemPhoneFragment; the presenter
 * type, ListItemPresenter, lives in the cashier package rather than this one. injectMembers
 * resolves and assigns the presenter before the bus. The static methods allow either field to be
 * set on its own with a ready value.
 */
package com.brinolia.nuta.feature.cashierphone;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.feature.cashier.ListItemPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ListItemPhoneFragment_MembersInjector
    implements MembersInjector<ListItemPhoneFragment> {
  private final Provider<ListItemPresenter> listItemPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public ListItemPhoneFragment_MembersInjector(
      Provider<ListItemPresenter> listItemPresenterProvider, Provider<RxBus> rxBusProvider) {
    this.listItemPresenterProvider = listItemPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ListItemPhoneFragment> create(
      Provider<ListItemPresenter> listItemPresenterProvider, Provider<RxBus> rxBusProvider) {
    return new ListItemPhoneFragment_MembersInjector(listItemPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(ListItemPhoneFragment instance) {
    // Each field is assigned as soon as its provider returns. If the bus provider throws,
    // listItemPresenter stays set while rxBus is left unset.
    injectListItemPresenter(instance, listItemPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectListItemPresenter(ListItemPhoneFragment instance,
      ListItemPresenter listItemPresenter) {
    instance.listItemPresenter = listItemPresenter;
  }

  public static void injectRxBus(ListItemPhoneFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

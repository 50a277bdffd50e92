/*
 * Supplies an EditTotalDialog with an AddDiscountPresenter and an RxBus after it is built. The two
 * providers are kept from construction. injectMembers reads each one once and assigns the
 * presenter first, then the bus, through static setters that each write one field and may also be
 * called on their own.
 */
package com.brinolia.nuta.feature.cashier;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.feature.discount.AddDiscountPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditTotalDialog_MembersInjector implements MembersInjector<EditTotalDialog> {
  private final Provider<AddDiscountPresenter> addDiscountPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public EditTotalDialog_MembersInjector(
      Provider<AddDiscountPresenter> addDiscountPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.addDiscountPresenterProvider = addDiscountPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<EditTotalDialog> create(
      Provider<AddDiscountPresenter> addDiscountPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new EditTotalDialog_MembersInjector(addDiscountPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(EditTotalDialog instance) {
    // If the presenter provider throws, the bus is never requested and rxBus keeps its previous
    // value.
    injectAddDiscountPresenter(instance, addDiscountPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectAddDiscountPresenter(EditTotalDialog instance,
      AddDiscountPresenter addDiscountPresenter) {
    instance.addDiscountPresenter = addDiscountPresenter;
  }

  public static void injectRxBus(EditTotalDialog instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

/*
 * Fills two fields of a DiscountMainFragment, its discountMainPresenter and its rxBus, each from
 * its own Provider stored at construction. injectMembers pulls one value from each provider and
 * hands it to the matching static setter. The setters can also be called one at a time with values
 * the caller already has.
 */
package com.brinolia.nuta.feature.discount;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscountMainFragment_MembersInjector implements MembersInjector<DiscountMainFragment> {
  private final Provider<DiscountMainPresenter> discountMainPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public DiscountMainFragment_MembersInjector(
      Provider<DiscountMainPresenter> discountMainPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.discountMainPresenterProvider = discountMainPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<DiscountMainFragment> create(
      Provider<DiscountMainPresenter> discountMainPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new DiscountMainFragment_MembersInjector(discountMainPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(DiscountMainFragment instance) {
    // The presenter is assigned before the bus. Both are fetched from their providers anew on
    // every injectMembers call.
    injectDiscountMainPresenter(instance, discountMainPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectDiscountMainPresenter(DiscountMainFragment instance,
      DiscountMainPresenter discountMainPresenter) {
    instance.discountMainPresenter = discountMainPresenter;
  }

  public static void injectRxBus(DiscountMainFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

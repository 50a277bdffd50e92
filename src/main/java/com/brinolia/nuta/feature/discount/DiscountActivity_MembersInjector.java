/*
 * Sets the discountPresenter field of a DiscountActivity. The field value comes from a Provider
 * stored at construction and is passed through the static setter on each injectMembers call. The
 * setter can also be used on its own with a presenter the caller already holds.
 */
package com.brinolia.nuta.feature.discount;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscountActivity_MembersInjector implements MembersInjector<DiscountActivity> {
  private final Provider<DiscountPresenter> discountPresenterProvider;

  public DiscountActivity_MembersInjector(Provider<DiscountPresenter> discountPresenterProvider) {
    this.discountPresenterProvider = discountPresenterProvider;
  }

  public static MembersInjector<DiscountActivity> create(
      Provider<DiscountPresenter> discountPresenterProvider) {
    return new DiscountActivity_MembersInjector(discountPresenterProvider);
  }

  @Override
  public void injectMembers(DiscountActivity instance) {
    injectDiscountPresenter(instance, discountPresenterProvider.get());
  }

  public static void injectDiscountPresenter(DiscountActivity instance,
      DiscountPresenter discountPresenter) {
    instance.discountPresenter = discountPresenter;
  }
}

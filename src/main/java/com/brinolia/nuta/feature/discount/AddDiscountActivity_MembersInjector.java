/*
 * Fills the addDiscountPresenter field of an AddDiscountActivity from a Provider given at
 * construction. injectMembers asks the provider for a presenter and passes it to the static
 * setter, which can also be called directly with a presenter the caller already has.
 */
package com.brinolia.nuta.feature.discount;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddDiscountActivity_MembersInjector implements MembersInjector<AddDiscountActivity> {
  private final Provider<AddDiscountPresenter> addDiscountPresenterProvider;

  public AddDiscountActivity_MembersInjector(
      Provider<AddDiscountPresenter> addDiscountPresenterProvider) {
    this.addDiscountPresenterProvider = addDiscountPresenterProvider;
  }

  public static MembersInjector<AddDiscountActivity> create(
      Provider<AddDiscountPresenter> addDiscountPresenterProvider) {
    return new AddDiscountActivity_MembersInjector(addDiscountPresenterProvider);
  }

  @Override
  public void injectMembers(AddDiscountActivity instance) {
    // Each call pulls a fresh value from the provider. Whether that value is a new or a shared
    // presenter depends on the provider passed in.
    injectAddDiscountPresenter(instance, addDiscountPresenterProvider.get());
  }

  public static void injectAddDiscountPresenter(AddDiscountActivity instance,
      AddDiscountPresenter addDiscountPresenter) {
    instance.addDiscountPresenter = addDiscountPresenter;
  }
}

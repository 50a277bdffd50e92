/*
 * Fills the addDiscountPresenter field of an AddDiscountFragment from a Provider given at
 * construction. injectMembers asks the provider for a presenter and passes it to the static
 * setter, which can also be called directly with a presenter the caller already has.
 */
package com.brinolia.nuta.feature.discount;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddDiscountFragment_MembersInjector implements MembersInjector<AddDiscountFragment> {
  private final Provider<AddDiscountPresenter> addDiscountPresenterProvider;

  public AddDiscountFragment_MembersInjector(
      Provider<AddDiscountPresenter> addDiscountPresenterProvider) {
    this.addDiscountPresenterProvider = addDiscountPresenterProvider;
  }

  public static MembersInjector<AddDiscountFragment> create(
      Provider<AddDiscountPresenter> addDiscountPresenterProvider) {
    return new AddDiscountFragment_MembersInjector(addDiscountPresenterProvider);
  }

  @Override
  public void injectMembers(AddDiscountFragment instance) {
    // Each call pulls a fresh value from the provider. Whether the fragment gets a new or a shared
    // presenter depends on that provider.
    injectAddDiscountPresenter(instance, addDiscountPresenterProvider.get());
  }

  public static void injectAddDiscountPresenter(AddDiscountFragment instance,
      AddDiscountPresenter addDiscountPresenter) {
    instance.addDiscountPresenter = addDiscountPresenter;
  }
}

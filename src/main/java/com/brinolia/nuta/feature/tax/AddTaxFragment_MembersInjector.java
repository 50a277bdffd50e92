/*
 * Puts an AddTaxPresenter into an AddTaxFragment. injectMembers takes one presenter from the
 * stored provider on each call and routes it through the static setter, which writes the field
 * directly.
 */
package com.brinolia.nuta.feature.tax;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddTaxFragment_MembersInjector
    implements MembersInjector<AddTaxFragment> {
  private final Provider<AddTaxPresenter> addTaxPresenterProvider;

  public AddTaxFragment_MembersInjector(Provider<AddTaxPresenter> addTaxPresenterProvider) {
    this.addTaxPresenterProvider = addTaxPresenterProvider;
  }

  public static MembersInjector<AddTaxFragment> create(
      Provider<AddTaxPresenter> addTaxPresenterProvider) {
    return new AddTaxFragment_MembersInjector(addTaxPresenterProvider);
  }

  @Override
  public void injectMembers(AddTaxFragment instance) {
    // get() runs on every injection, so injecting the same fragment twice replaces its presenter
    // with whatever the provider returns the second time.
    injectAddTaxPresenter(instance, addTaxPresenterProvider.get());
  }

  public static void injectAddTaxPresenter(
      AddTaxFragment instance, AddTaxPresenter addTaxPresenter) {
    instance.addTaxPresenter = addTaxPresenter;
  }
}

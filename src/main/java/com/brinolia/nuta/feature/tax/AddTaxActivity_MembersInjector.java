/*
 * Puts an AddTaxPresenter into an AddTaxActivity. injectMembers asks the stored provider for one
 * presenter and passes it to the static setter. The setter can also be called directly with a
 * presenter the caller already holds.
 */
package com.brinolia.nuta.feature.tax;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddTaxActivity_MembersInjector implements MembersInjector<AddTaxActivity> {
  private final Provider<AddTaxPresenter> addTaxPresenterProvider;

  public AddTaxActivity_MembersInjector(Provider<AddTaxPresenter> addTaxPresenterProvider) {
    this.addTaxPresenterProvider = addTaxPresenterProvider;
  }

  public static MembersInjector<AddTaxActivity> create(
      Provider<AddTaxPresenter> addTaxPresenterProvider) {
    return new AddTaxActivity_MembersInjector(addTaxPresenterProvider);
  }

  @Override
  public void injectMembers(AddTaxActivity instance) {
    injectAddTaxPresenter(instance, addTaxPresenterProvider.get());
  }

  public static void injectAddTaxPresenter(
      AddTaxActivity instance, AddTaxPresenter addTaxPresenter) {
    // A plain field write, so the field cannot be private and any value set earlier is
    // overwritten.
    instance.addTaxPresenter = addTaxPresenter;
  }
}

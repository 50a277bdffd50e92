/*
 * Writes an AddAreaPresenter into the addTablePresenter field of an AddAreaActivity, taking it
 * from the single provider passed at construction.
 */
package com.brinolia.nuta.feature.table;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddAreaActivity_MembersInjector implements MembersInjector<AddAreaActivity> {
  private final Provider<AddAreaPresenter> addTablePresenterProvider;

  public AddAreaActivity_MembersInjector(Provider<AddAreaPresenter> addTablePresenterProvider) {
    this.addTablePresenterProvider = addTablePresenterProvider;
  }

  public static MembersInjector<AddAreaActivity> create(
      Provider<AddAreaPresenter> addTablePresenterProvider) {
    return new AddAreaActivity_MembersInjector(addTablePresenterProvider);
  }

  @Override
  public void injectMembers(AddAreaActivity instance) {
    // One provider lookup per injection; calling injectMembers again overwrites the field with the
    // provider's current result.
    injectAddTablePresenter(instance, addTablePresenterProvider.get());
  }

  public static void injectAddTablePresenter(AddAreaActivity instance,
      AddAreaPresenter addTablePresenter) {
    // The field is written directly from this class, so AddAreaActivity has to keep
    // addTablePresenter non-private.
    instance.addTablePresenter = addTablePresenter;
  }
}

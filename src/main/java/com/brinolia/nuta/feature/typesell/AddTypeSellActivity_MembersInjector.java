/*
 * Puts an AddTypeSellPresenter into an AddTypeSellActivity. The provider given at construction is
 * held, and each injectMembers call takes one presenter from it and hands it to the static setter.
 */
package com.brinolia.nuta.feature.typesell;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddTypeSellActivity_MembersInjector
    implements MembersInjector<AddTypeSellActivity> {
  private final Provider<AddTypeSellPresenter> addTypeSellPresenterProvider;

  public AddTypeSellActivity_MembersInjector(
      Provider<AddTypeSellPresenter> addTypeSellPresenterProvider) {
    this.addTypeSellPresenterProvider = addTypeSellPresenterProvider;
  }

  public static MembersInjector<AddTypeSellActivity> create(
      Provider<AddTypeSellPresenter> addTypeSellPresenterProvider) {
    return new AddTypeSellActivity_MembersInjector(addTypeSellPresenterProvider);
  }

  @Override
  public void injectMembers(AddTypeSellActivity instance) {
    // The provider is queried on every call, so repeated injection can swap in a different
    // presenter object.
    injectAddTypeSellPresenter(instance, addTypeSellPresenterProvider.get());
  }

  public static void injectAddTypeSellPresenter(
      AddTypeSellActivity instance, AddTypeSellPresenter addTypeSellPresenter) {
    // Writes the field directly, overwriting any earlier value; callers that already own a
    // presenter can skip the provider by calling this.
    instance.addTypeSellPresenter = addTypeSellPresenter;
  }
}

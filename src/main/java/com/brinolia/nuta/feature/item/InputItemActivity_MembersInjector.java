/*
 * Injects an InputItemActivity's one field. injectMembers takes an InputItemPresenter from the
 * stored provider and assigns it to the activity's inputItemPresenter field through the static
 * setter.
 */
package com.brinolia.nuta.feature.item;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputItemActivity_MembersInjector implements MembersInjector<InputItemActivity> {
  private final Provider<InputItemPresenter> inputItemPresenterProvider;

  public InputItemActivity_MembersInjector(
      Provider<InputItemPresenter> inputItemPresenterProvider) {
    this.inputItemPresenterProvider = inputItemPresenterProvider;
  }

  public static MembersInjector<InputItemActivity> create(
      Provider<InputItemPresenter> inputItemPresenterProvider) {
    return new InputItemActivity_MembersInjector(inputItemPresenterProvider);
  }

  @Override
  public void injectMembers(InputItemActivity instance) {
    injectInputItemPresenter(instance, inputItemPresenterProvider.get());
  }

  public static void injectInputItemPresenter(InputItemActivity instance,
      InputItemPresenter inputItemPresenter) {
    // Writes the field directly with no checks, so a null presenter passed here is stored as it
    // is.
    instance.inputItemPresenter = inputItemPresenter;
  }
}

/*
 * Injects the single presenter field of an InputModifierFragment. injectMembers asks the stored
 * provider for an InputModifierPresenter and hands it to the static setter, which assigns
 * instance.inputModifierPresenter.
 */
package com.brinolia.nuta.feature.item;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputModifierFragment_MembersInjector
    implements MembersInjector<InputModifierFragment> {
  private final Provider<InputModifierPresenter> inputModifierPresenterProvider;

  public InputModifierFragment_MembersInjector(
      Provider<InputModifierPresenter> inputModifierPresenterProvider) {
    this.inputModifierPresenterProvider = inputModifierPresenterProvider;
  }

  public static MembersInjector<InputModifierFragment> create(
      Provider<InputModifierPresenter> inputModifierPresenterProvider) {
    return new InputModifierFragment_MembersInjector(inputModifierPresenterProvider);
  }

  @Override
  public void injectMembers(InputModifierFragment instance) {
    injectInputModifierPresenter(instance, inputModifierPresenterProvider.get());
  }

  public static void injectInputModifierPresenter(InputModifierFragment instance,
      InputModifierPresenter inputModifierPresenter) {
    // Can also be used without a provider, for instance to place a prepared presenter into a
    // fragment, and it overwrites whatever the field held before.
    instance.inputModifierPresenter = inputModifierPresenter;
  }
}

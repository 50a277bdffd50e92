/*
 * Injects an InputVariantFragment's presenter field. injectMembers obtains an
 * InputVariantPresenter from the stored provider and assigns it through the static setter.
 */
package com.brinolia.nuta.feature.item;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputVariantFragment_MembersInjector implements MembersInjector<InputVariantFragment> {
  private final Provider<InputVariantPresenter> inputVariantPresenterProvider;

  public InputVariantFragment_MembersInjector(
      Provider<InputVariantPresenter> inputVariantPresenterProvider) {
    this.inputVariantPresenterProvider = inputVariantPresenterProvider;
  }

  public static MembersInjector<InputVariantFragment> create(
      Provider<InputVariantPresenter> inputVariantPresenterProvider) {
    return new InputVariantFragment_MembersInjector(inputVariantPresenterProvider);
  }

  @Override
  public void injectMembers(InputVariantFragment instance) {
    // The provider is called during injection rather than at construction, so the presenter that
    // arrives depends on the provider's state at that time.
    injectInputVariantPresenter(instance, inputVariantPresenterProvider.get());
  }

  public static void injectInputVariantPresenter(InputVariantFragment instance,
      InputVariantPresenter inputVariantPresenter) {
    instance.inputVariantPresenter = inputVariantPresenter;
  }
}

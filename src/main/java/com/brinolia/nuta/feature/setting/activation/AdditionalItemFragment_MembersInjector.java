/*
 * Sets the activationNutaposPresenter field on an AdditionalItemFragment that already exists.
 * injectMembers asks the provider for one presenter per call and passes it to the static setter.
 * That setter can also be called by hand with a presenter built elsewhere.
 */
package com.brinolia.nuta.feature.setting.activation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdditionalItemFragment_MembersInjector implements MembersInjector<AdditionalItemFragment> {
  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public AdditionalItemFragment_MembersInjector(Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<AdditionalItemFragment> create(Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new AdditionalItemFragment_MembersInjector(activationNutaposPresenterProvider);
  }

  @Override
  public void injectMembers(AdditionalItemFragment instance) {
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  public static void injectActivationNutaposPresenter(AdditionalItemFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    // A plain field write with no null check. Calling it again overwrites the previous presenter.
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}

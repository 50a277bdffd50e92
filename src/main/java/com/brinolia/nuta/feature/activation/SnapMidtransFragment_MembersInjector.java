/*
 * Hands a SnapMidtransFragment its activationNutaposPresenter. The provider given to the
 * constructor or to create is only stored; injectMembers calls get on it and passes the result to
 * the static setter, which writes the field directly and can also take a presenter obtained
 * elsewhere.
 */
package com.brinolia.nuta.feature.activation;

import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SnapMidtransFragment_MembersInjector implements MembersInjector<SnapMidtransFragment> {
  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public SnapMidtransFragment_MembersInjector(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<SnapMidtransFragment> create(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new SnapMidtransFragment_MembersInjector(activationNutaposPresenterProvider);
  }

  /**
   * Each invocation fetches a new value from the provider and overwrites the field.
   */
  @Override
  public void injectMembers(SnapMidtransFragment instance) {
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  /**
   * The field is written with no check, so a null from the caller is stored.
   */
  public static void injectActivationNutaposPresenter(SnapMidtransFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}

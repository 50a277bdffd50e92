/*
 * Supplies a HistoryActivationFragment with its activationNutaposPresenter from a single provider.
 * The constructor only keeps the provider; injectMembers obtains one presenter from it and stores
 * it through the static setter, which can also be called directly with a presenter the caller
 * already holds.
 */
package com.brinolia.nuta.feature.activation;

import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryActivationFragment_MembersInjector implements MembersInjector<HistoryActivationFragment> {
  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public HistoryActivationFragment_MembersInjector(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<HistoryActivationFragment> create(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new HistoryActivationFragment_MembersInjector(activationNutaposPresenterProvider);
  }

  /**
   * One get per call, so repeated injection may swap in a different presenter object.
   */
  @Override
  public void injectMembers(HistoryActivationFragment instance) {
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  /**
   * Assigns straight to the field, replacing any earlier value, null included.
   */
  public static void injectActivationNutaposPresenter(HistoryActivationFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}

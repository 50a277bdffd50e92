/*
 * Gives a PembayaranPlaceHolderFragment its activationNutaposPresenter. The provider passed to the
 * constructor or create is stored untouched until injectMembers runs, which calls get once and
 * stores the result through the static setter. The setter can also be used on its own with a
 * presenter the caller already has.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran;

import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PembayaranPlaceHolderFragment_MembersInjector implements MembersInjector<PembayaranPlaceHolderFragment> {
  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public PembayaranPlaceHolderFragment_MembersInjector(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<PembayaranPlaceHolderFragment> create(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new PembayaranPlaceHolderFragment_MembersInjector(activationNutaposPresenterProvider);
  }

  /**
   * No value is cached between calls; each injection asks the provider again.
   */
  @Override
  public void injectMembers(PembayaranPlaceHolderFragment instance) {
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  /**
   * Direct assignment that replaces any earlier presenter, with no null check.
   */
  public static void injectActivationNutaposPresenter(PembayaranPlaceHolderFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}

/*
 * Sets the activationNutaposPresenter field of a VoucherDialog from one provider. Construction
 * only records the provider; injectMembers calls get once and passes the value to the static
 * setter, which assigns the field and can also be called with a presenter already in hand.
 */
package com.brinolia.nuta.feature.activation.dialog;

import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VoucherDialog_MembersInjector implements MembersInjector<VoucherDialog> {
  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public VoucherDialog_MembersInjector(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<VoucherDialog> create(
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new VoucherDialog_MembersInjector(activationNutaposPresenterProvider);
  }

  /**
   * Calling this again replaces the field with a new result from the provider.
   */
  @Override
  public void injectMembers(VoucherDialog instance) {
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  /**
   * Writes the field from this package; any value, null included, is kept as passed.
   */
  public static void injectActivationNutaposPresenter(VoucherDialog instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}

/*
 * Fills the activationNutaposPresenter field of a SettingPerTransactionFragment after the fragment
 * is created. Each injectMembers call requests one presenter from the provider and routes it
 * through the static injectActivationNutaposPresenter, so both paths set the field the same way.
 */
package com.brinolia.nuta.feature.setting.activation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingPerTransactionFragment_MembersInjector implements MembersInjector<SettingPerTransactionFragment> {
  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public SettingPerTransactionFragment_MembersInjector(Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<SettingPerTransactionFragment> create(Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new SettingPerTransactionFragment_MembersInjector(activationNutaposPresenterProvider);
  }

  @Override
  public void injectMembers(SettingPerTransactionFragment instance) {
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  public static void injectActivationNutaposPresenter(SettingPerTransactionFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    // Nothing is validated here. A null argument leaves the fragment with a null presenter, and a
    // second call replaces the first.
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}

/*
 * Injects two presenters into a SettingTableFragment: its own SettingTablePresenter and an
 * ActivationNutaposPresenter from the activation subpackage. Both providers are fixed at
 * construction, and injectMembers fetches from each in turn. The static helpers write the
 * fragment's fields directly, so those fields must be reachable from this package.
 */
package com.brinolia.nuta.feature.setting;

import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingTableFragment_MembersInjector implements MembersInjector<SettingTableFragment> {
  private final Provider<SettingTablePresenter> settingTablePresenterProvider;

  private final Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider;

  public SettingTableFragment_MembersInjector(
      Provider<SettingTablePresenter> settingTablePresenterProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    this.settingTablePresenterProvider = settingTablePresenterProvider;
    this.activationNutaposPresenterProvider = activationNutaposPresenterProvider;
  }

  public static MembersInjector<SettingTableFragment> create(
      Provider<SettingTablePresenter> settingTablePresenterProvider,
      Provider<ActivationNutaposPresenter> activationNutaposPresenterProvider) {
    return new SettingTableFragment_MembersInjector(settingTablePresenterProvider, activationNutaposPresenterProvider);
  }

  /**
   * The table presenter is fetched and set first. If the activation provider then throws, the
   * fragment keeps the new table presenter and its previous activationNutaposPresenter.
   */
  @Override
  public void injectMembers(SettingTableFragment instance) {
    injectSettingTablePresenter(instance, settingTablePresenterProvider.get());
    injectActivationNutaposPresenter(instance, activationNutaposPresenterProvider.get());
  }

  public static void injectSettingTablePresenter(SettingTableFragment instance,
      SettingTablePresenter settingTablePresenter) {
    instance.settingTablePresenter = settingTablePresenter;
  }

  /**
   * Can be called on its own to replace only the activation presenter.
   */
  public static void injectActivationNutaposPresenter(SettingTableFragment instance,
      ActivationNutaposPresenter activationNutaposPresenter) {
    instance.activationNutaposPresenter = activationNutaposPresenter;
  }
}

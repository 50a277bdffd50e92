/*
 * Supplies a SettingTypeSellFragment with its SettingTypeSellPresenter. The injector keeps a
 * single provider, and each injectMembers call fetches one presenter and assigns it through the
 * static helper, which writes the fragment's field directly.
 */
package com.brinolia.nuta.feature.setting;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingTypeSellFragment_MembersInjector implements MembersInjector<SettingTypeSellFragment> {
  private final Provider<SettingTypeSellPresenter> settingTypeSellPresenterProvider;

  public SettingTypeSellFragment_MembersInjector(
      Provider<SettingTypeSellPresenter> settingTypeSellPresenterProvider) {
    this.settingTypeSellPresenterProvider = settingTypeSellPresenterProvider;
  }

  public static MembersInjector<SettingTypeSellFragment> create(
      Provider<SettingTypeSellPresenter> settingTypeSellPresenterProvider) {
    return new SettingTypeSellFragment_MembersInjector(settingTypeSellPresenterProvider);
  }

  @Override
  public void injectMembers(SettingTypeSellFragment instance) {
    injectSettingTypeSellPresenter(instance, settingTypeSellPresenterProvider.get());
  }

  /**
   * Usable without a provider, for example to set a presenter built by hand. It overwrites any
   * value the field already holds.
   */
  public static void injectSettingTypeSellPresenter(SettingTypeSellFragment instance,
      SettingTypeSellPresenter settingTypeSellPresenter) {
    instance.settingTypeSellPresenter = settingTypeSellPresenter;
  }
}

/*
 * Supplies a SettingTaxFragment with a SettingTaxPresenter. The injector stores one provider, and
 * each injectMembers call asks it for a presenter and passes the result to the static
 * injectSettingTaxPresenter. That helper assigns the fragment's field and can also be used alone
 * when a presenter is already at hand.
 */
package com.brinolia.nuta.feature.setting;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingTaxFragment_MembersInjector implements MembersInjector<SettingTaxFragment> {
  private final Provider<SettingTaxPresenter> settingTaxPresenterProvider;

  public SettingTaxFragment_MembersInjector(
      Provider<SettingTaxPresenter> settingTaxPresenterProvider) {
    this.settingTaxPresenterProvider = settingTaxPresenterProvider;
  }

  public static MembersInjector<SettingTaxFragment> create(
      Provider<SettingTaxPresenter> settingTaxPresenterProvider) {
    return new SettingTaxFragment_MembersInjector(settingTaxPresenterProvider);
  }

  @Override
  public void injectMembers(SettingTaxFragment instance) {
    injectSettingTaxPresenter(instance, settingTaxPresenterProvider.get());
  }

  public static void injectSettingTaxPresenter(SettingTaxFragment instance,
      SettingTaxPresenter settingTaxPresenter) {
    instance.settingTaxPresenter = settingTaxPresenter;
  }
}

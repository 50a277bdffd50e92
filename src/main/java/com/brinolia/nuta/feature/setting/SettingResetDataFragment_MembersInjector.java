/*
 * Supplies a SettingResetDataFragment with its SettingResetDataPresenter. The stored provider is
 * queried once per injectMembers call, and the static helper writes the result straight into the
 * fragment's field. Callers may also use that helper directly with a presenter they already hold.
 */
package com.brinolia.nuta.feature.setting;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingResetDataFragment_MembersInjector implements MembersInjector<SettingResetDataFragment> {
  private final Provider<SettingResetDataPresenter> settingResetDataPresenterProvider;

  public SettingResetDataFragment_MembersInjector(
      Provider<SettingResetDataPresenter> settingResetDataPresenterProvider) {
    this.settingResetDataPresenterProvider = settingResetDataPresenterProvider;
  }

  public static MembersInjector<SettingResetDataFragment> create(
      Provider<SettingResetDataPresenter> settingResetDataPresenterProvider) {
    return new SettingResetDataFragment_MembersInjector(settingResetDataPresenterProvider);
  }

  /**
   * A second call replaces the field with whatever the provider returns at that time.
   */
  @Override
  public void injectMembers(SettingResetDataFragment instance) {
    injectSettingResetDataPresenter(instance, settingResetDataPresenterProvider.get());
  }

  public static void injectSettingResetDataPresenter(SettingResetDataFragment instance,
      SettingResetDataPresenter settingResetDataPresenter) {
    instance.settingResetDataPresenter = settingResetDataPresenter;
  }
}

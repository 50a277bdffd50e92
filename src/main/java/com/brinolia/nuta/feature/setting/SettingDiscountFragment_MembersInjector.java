/*
 * Supplies a SettingDiscountFragment with its SettingDiscountPresenter. The injector keeps a
 * Provider, and each injectMembers call asks it for a presenter and passes it to the static
 * injectSettingDiscountPresenter, which assigns the fragment's field.
 */
package com.brinolia.nuta.feature.setting;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingDiscountFragment_MembersInjector implements MembersInjector<SettingDiscountFragment> {
  private final Provider<SettingDiscountPresenter> settingDiscountPresenterProvider;

  public SettingDiscountFragment_MembersInjector(
      Provider<SettingDiscountPresenter> settingDiscountPresenterProvider) {
    this.settingDiscountPresenterProvider = settingDiscountPresenterProvider;
  }

  public static MembersInjector<SettingDiscountFragment> create(
      Provider<SettingDiscountPresenter> settingDiscountPresenterProvider) {
    return new SettingDiscountFragment_MembersInjector(settingDiscountPresenterProvider);
  }

  @Override
  public void injectMembers(SettingDiscountFragment instance) {
    injectSettingDiscountPresenter(instance, settingDiscountPresenterProvider.get());
  }

  /**
   * The method is static, so a caller that already holds a presenter can set the field without a
   * provider. The field must be visible within this package for the direct assignment to compile.
   */
  public static void injectSettingDiscountPresenter(SettingDiscountFragment instance,
      SettingDiscountPresenter settingDiscountPresenter) {
    instance.settingDiscountPresenter = settingDiscountPresenter;
  }
}

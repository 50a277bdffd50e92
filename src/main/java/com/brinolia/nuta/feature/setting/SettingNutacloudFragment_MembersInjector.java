/*
 * Gives a SettingNutacloudFragment both a DBAdapter and a SettingNutacloudPresenter. The providers
 * are captured once at construction, and injectMembers asks each for a value and assigns them
 * through two static setters, database adapter first. The fragment thus holds its own DBAdapter
 * reference alongside the presenter, which is handed a DBAdapter separately by its own factory.
 */
package com.brinolia.nuta.feature.setting;

import com.brinolia.nuta.base.DBAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingNutacloudFragment_MembersInjector implements MembersInjector<SettingNutacloudFragment> {
  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<SettingNutacloudPresenter> settingNutacloudPresenterProvider;

  public SettingNutacloudFragment_MembersInjector(Provider<DBAdapter> dbAdapterProvider,
      Provider<SettingNutacloudPresenter> settingNutacloudPresenterProvider) {
    this.dbAdapterProvider = dbAdapterProvider;
    this.settingNutacloudPresenterProvider = settingNutacloudPresenterProvider;
  }

  public static MembersInjector<SettingNutacloudFragment> create(
      Provider<DBAdapter> dbAdapterProvider,
      Provider<SettingNutacloudPresenter> settingNutacloudPresenterProvider) {
    return new SettingNutacloudFragment_MembersInjector(dbAdapterProvider, settingNutacloudPresenterProvider);
  }

  /**
   * If the presenter provider throws, dbAdapter is already assigned and settingNutacloudPresenter
   * is left as it was.
   */
  @Override
  public void injectMembers(SettingNutacloudFragment instance) {
    injectDbAdapter(instance, dbAdapterProvider.get());
    injectSettingNutacloudPresenter(instance, settingNutacloudPresenterProvider.get());
  }

  public static void injectDbAdapter(SettingNutacloudFragment instance, DBAdapter dbAdapter) {
    instance.dbAdapter = dbAdapter;
  }

  public static void injectSettingNutacloudPresenter(SettingNutacloudFragment instance,
      SettingNutacloudPresenter settingNutacloudPresenter) {
    instance.settingNutacloudPresenter = settingNutacloudPresenter;
  }
}

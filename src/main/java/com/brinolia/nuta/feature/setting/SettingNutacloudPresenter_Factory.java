/*
 * Produces SettingNutacloudPresenter objects from three providers: a Context, an InterfaceAPI and
 * a DBAdapter. Each get call pulls one value from every provider and passes them to the
 * constructor in that fixed order. No result is kept, so repeated calls yield separate presenters.
 */
package com.brinolia.nuta.feature.setting;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.network.InterfaceAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingNutacloudPresenter_Factory implements Factory<SettingNutacloudPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceAPI> interfaceAPIProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  public SettingNutacloudPresenter_Factory(Provider<Context> contextProvider,
      Provider<InterfaceAPI> interfaceAPIProvider, Provider<DBAdapter> dbAdapterProvider) {
    this.contextProvider = contextProvider;
    this.interfaceAPIProvider = interfaceAPIProvider;
    this.dbAdapterProvider = dbAdapterProvider;
  }

  @Override
  public SettingNutacloudPresenter get() {
    return new SettingNutacloudPresenter(contextProvider.get(), interfaceAPIProvider.get(), dbAdapterProvider.get());
  }

  /**
   * The arguments follow the constructor's order of context, API and then database adapter.
   */
  public static Factory<SettingNutacloudPresenter> create(Provider<Context> contextProvider,
      Provider<InterfaceAPI> interfaceAPIProvider, Provider<DBAdapter> dbAdapterProvider) {
    return new SettingNutacloudPresenter_Factory(contextProvider, interfaceAPIProvider, dbAdapterProvider);
  }
}

/*
 * Fills the three dependency fields of an existing LauncherActivity from providers stored at
 * construction. injectMembers calls get on each provider once per call, in api, ws, dbAdapter
 * order, and passes each result to a static setter that writes the field directly.
 */
package com.brinolia.nuta;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.network.InterfaceAPI;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LauncherActivity_MembersInjector implements MembersInjector<LauncherActivity> {
  private final Provider<InterfaceAPI> apiProvider;

  private final Provider<InterfaceWS> wsProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  public LauncherActivity_MembersInjector(Provider<InterfaceAPI> apiProvider,
      Provider<InterfaceWS> wsProvider, Provider<DBAdapter> dbAdapterProvider) {
    this.apiProvider = apiProvider;
    this.wsProvider = wsProvider;
    this.dbAdapterProvider = dbAdapterProvider;
  }

  public static MembersInjector<LauncherActivity> create(Provider<InterfaceAPI> apiProvider,
      Provider<InterfaceWS> wsProvider, Provider<DBAdapter> dbAdapterProvider) {
    return new LauncherActivity_MembersInjector(apiProvider, wsProvider, dbAdapterProvider);
  }

  @Override
  public void injectMembers(LauncherActivity instance) {
    // A fresh get per injection leaves it to each provider whether instances are shared or new.
    injectApi(instance, apiProvider.get());
    injectWs(instance, wsProvider.get());
    injectDbAdapter(instance, dbAdapterProvider.get());
  }

  public static void injectApi(LauncherActivity instance, InterfaceAPI api) {
    // Writes the field directly, so the field on LauncherActivity cannot be private, and no null
    // check is made.
    instance.api = api;
  }

  public static void injectWs(LauncherActivity instance, InterfaceWS ws) {
    instance.ws = ws;
  }

  public static void injectDbAdapter(LauncherActivity instance, DBAdapter dbAdapter) {
    instance.dbAdapter = dbAdapter;
  }
}

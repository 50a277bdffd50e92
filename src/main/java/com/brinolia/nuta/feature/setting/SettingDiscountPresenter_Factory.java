/*
 * Builds SettingDiscountPresenter objects for Dagger. The factory holds providers for a Context
 * and a DBAdapter, and on every get it pulls one of each and passes them to the presenter
 * constructor in that order.
 */
package com.brinolia.nuta.feature.setting;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingDiscountPresenter_Factory implements Factory<SettingDiscountPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  public SettingDiscountPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
  }

  /**
   * Context is requested before DBAdapter, so a Context provider that throws stops construction
   * before the database provider is touched.
   */
  @Override
  public SettingDiscountPresenter get() {
    return new SettingDiscountPresenter(contextProvider.get(), dbAdapterProvider.get());
  }

  public static Factory<SettingDiscountPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    return new SettingDiscountPresenter_Factory(contextProvider, dbAdapterProvider);
  }
}

/*
 * Produces SettingTaxPresenter instances from a Context provider and a DBAdapter provider. On each
 * get, one value is drawn from each provider, Context first, and both go to the presenter
 * constructor. Nothing is cached, so every call builds a new presenter.
 */
package com.brinolia.nuta.feature.setting;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingTaxPresenter_Factory implements Factory<SettingTaxPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  public SettingTaxPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
  }

  @Override
  public SettingTaxPresenter get() {
    return new SettingTaxPresenter(contextProvider.get(), dbAdapterProvider.get());
  }

  public static Factory<SettingTaxPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    return new SettingTaxPresenter_Factory(contextProvider, dbAdapterProvider);
  }
}

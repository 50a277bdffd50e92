/*
 * Builds SettingTypeSellPresenter objects from a Context provider and a DBAdapter provider. On
 * every get call it pulls one value from each, Context first, and passes both to the presenter
 * constructor.
 */
package com.brinolia.nuta.feature.setting;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingTypeSellPresenter_Factory implements Factory<SettingTypeSellPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  public SettingTypeSellPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
  }

  /**
   * No instance is stored here, so each call constructs a separate presenter.
   */
  @Override
  public SettingTypeSellPresenter get() {
    return new SettingTypeSellPresenter(contextProvider.get(), dbAdapterProvider.get());
  }

  public static Factory<SettingTypeSellPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    return new SettingTypeSellPresenter_Factory(contextProvider, dbAdapterProvider);
  }
}

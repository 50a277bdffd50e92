/*
 * Builds SettingResetDataPresenter objects for Dagger from a Context provider and a DBAdapter
 * provider. Every get call fetches one value from each, Context first, and hands both to the
 * presenter constructor, so repeated calls produce distinct presenters.
 */
package com.brinolia.nuta.feature.setting;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingResetDataPresenter_Factory implements Factory<SettingResetDataPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  public SettingResetDataPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
  }

  @Override
  public SettingResetDataPresenter get() {
    return new SettingResetDataPresenter(contextProvider.get(), dbAdapterProvider.get());
  }

  /**
   * Does the same as calling the public constructor.
   */
  public static Factory<SettingResetDataPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    return new SettingResetDataPresenter_Factory(contextProvider, dbAdapterProvider);
  }
}

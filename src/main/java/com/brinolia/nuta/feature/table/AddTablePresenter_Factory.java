/*
 * Builds an AddTablePresenter from a Context and a DBAdapter, each obtained from its provider at
 * the moment get() runs.
 */
package com.brinolia.nuta.feature.table;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddTablePresenter_Factory implements Factory<AddTablePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  public AddTablePresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
  }

  @Override
  public AddTablePresenter get() {
    // Providers are queried here rather than in the constructor, so nothing is fetched until get()
    // runs, and every call yields a new presenter.
    return new AddTablePresenter(contextProvider.get(), dbAdapterProvider.get());
  }

  public static Factory<AddTablePresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    return new AddTablePresenter_Factory(contextProvider, dbAdapterProvider);
  }
}

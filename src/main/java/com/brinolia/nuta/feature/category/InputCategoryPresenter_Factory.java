/*
 * Builds an InputCategoryPresenter from a Context and a DBAdapter, each pulled from its provider
 * at the moment get is called. Every call to get constructs a new presenter, and create only wraps
 * the two providers in a factory.
 */
package com.brinolia.nuta.feature.category;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputCategoryPresenter_Factory implements Factory<InputCategoryPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  public InputCategoryPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
  }

  @Override
  public InputCategoryPresenter get() {
    // Java evaluates arguments left to right, so the context is requested before the database
    // adapter.
    return new InputCategoryPresenter(contextProvider.get(), dbAdapterProvider.get());
  }

  public static Factory<InputCategoryPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    return new InputCategoryPresenter_Factory(contextProvider, dbAdapterProvider);
  }
}

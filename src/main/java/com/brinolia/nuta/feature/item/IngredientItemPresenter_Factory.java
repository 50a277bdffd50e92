/*
 * Builds IngredientItemPresenter instances for Dagger by drawing a Context and a DBAdapter from
 * its two providers and passing them, in that order, to the presenter's constructor.
 */
package com.brinolia.nuta.feature.item;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IngredientItemPresenter_Factory implements Factory<IngredientItemPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbProvider;

  public IngredientItemPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public IngredientItemPresenter get() {
    // A fresh presenter is constructed on every get call, and the factory itself caches nothing.
    return new IngredientItemPresenter(contextProvider.get(), dbProvider.get());
  }

  public static Factory<IngredientItemPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbProvider) {
    return new IngredientItemPresenter_Factory(contextProvider, dbProvider);
  }
}

/*
 * Creates IngredientModifierPresenter objects for Dagger, taking a Context and a DBAdapter from
 * two providers on each request and passing them straight to the presenter's constructor.
 */
package com.brinolia.nuta.feature.item;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IngredientModifierPresenter_Factory implements Factory<IngredientModifierPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbProvider;

  public IngredientModifierPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public IngredientModifierPresenter get() {
    return new IngredientModifierPresenter(contextProvider.get(), dbProvider.get());
  }

  /**
   * Static entry point that wraps the two providers without calling them, so nothing is resolved
   * until get runs.
   */
  public static Factory<IngredientModifierPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbProvider) {
    return new IngredientModifierPresenter_Factory(contextProvider, dbProvider);
  }
}

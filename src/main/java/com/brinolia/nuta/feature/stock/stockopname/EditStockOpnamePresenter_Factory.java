/*
 * Returns a new stock-opname edit presenter on each get, built from the context that the stored
 * provider yields at that call.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditStockOpnamePresenter_Factory implements Factory<EditStockOpnamePresenter> {
  private final Provider<Context> contextProvider;

  public EditStockOpnamePresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EditStockOpnamePresenter get() {
    return new EditStockOpnamePresenter(contextProvider.get());
  }

  /**
   * Wraps the context provider without reading it.
   */
  public static Factory<EditStockOpnamePresenter> create(Provider<Context> contextProvider) {
    return new EditStockOpnamePresenter_Factory(contextProvider);
  }
}

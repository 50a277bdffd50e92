/*
 * Produces a new edit-purchase presenter on each get, passing it only the context that the stored
 * provider yields at that moment.
 */
package com.brinolia.nuta.feature.stock.purchase;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditPurchasePresenter_Factory implements Factory<EditPurchasePresenter> {
  private final Provider<Context> contextProvider;

  public EditPurchasePresenter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EditPurchasePresenter get() {
    return new EditPurchasePresenter(contextProvider.get());
  }

  /**
   * Equivalent to the constructor, but returns the object typed as the Factory interface.
   */
  public static Factory<EditPurchasePresenter> create(Provider<Context> contextProvider) {
    return new EditPurchasePresenter_Factory(contextProvider);
  }
}

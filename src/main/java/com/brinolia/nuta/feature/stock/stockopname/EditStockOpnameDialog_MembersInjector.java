/*
 * Sets the stock-opname edit dialog's presenter field, either from the held provider in
 * injectMembers or from an explicit presenter in the static setter.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditStockOpnameDialog_MembersInjector implements MembersInjector<EditStockOpnameDialog> {
  private final Provider<EditStockOpnamePresenter> editStockOpnamePresenterProvider;

  public EditStockOpnameDialog_MembersInjector(
      Provider<EditStockOpnamePresenter> editStockOpnamePresenterProvider) {
    this.editStockOpnamePresenterProvider = editStockOpnamePresenterProvider;
  }

  public static MembersInjector<EditStockOpnameDialog> create(
      Provider<EditStockOpnamePresenter> editStockOpnamePresenterProvider) {
    return new EditStockOpnameDialog_MembersInjector(editStockOpnamePresenterProvider);
  }

  @Override
  public void injectMembers(EditStockOpnameDialog instance) {
    // The provider is read on each injection, so repeated calls reassign the field with whatever
    // the provider returns then.
    instance.editStockOpnamePresenter = editStockOpnamePresenterProvider.get();
  }

  /**
   * Needs no provider instance, but the dialog's field must be accessible from this package.
   */
  public static void injectEditStockOpnamePresenter(EditStockOpnameDialog instance,
      EditStockOpnamePresenter editStockOpnamePresenter) {
    instance.editStockOpnamePresenter = editStockOpnamePresenter;
  }
}

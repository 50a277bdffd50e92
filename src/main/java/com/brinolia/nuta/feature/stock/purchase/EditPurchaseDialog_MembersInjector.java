/*
 * Injects the edit-purchase dialog's presenter field from a provider held since construction, or
 * through the static setter with an explicit presenter. The dialog has to pass through one of
 * these before it touches that field, which stays unset until then.
 */
package com.brinolia.nuta.feature.stock.purchase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditPurchaseDialog_MembersInjector implements MembersInjector<EditPurchaseDialog> {
  private final Provider<EditPurchasePresenter> editPurchasePresenterProvider;

  public EditPurchaseDialog_MembersInjector(
      Provider<EditPurchasePresenter> editPurchasePresenterProvider) {
    this.editPurchasePresenterProvider = editPurchasePresenterProvider;
  }

  public static MembersInjector<EditPurchaseDialog> create(
      Provider<EditPurchasePresenter> editPurchasePresenterProvider) {
    return new EditPurchaseDialog_MembersInjector(editPurchasePresenterProvider);
  }

  @Override
  public void injectMembers(EditPurchaseDialog instance) {
    // There is a single field here, so no ordering has to be kept.
    instance.editPurchasePresenter = editPurchasePresenterProvider.get();
  }

  public static void injectEditPurchasePresenter(EditPurchaseDialog instance,
      EditPurchasePresenter editPurchasePresenter) {
    instance.editPurchasePresenter = editPurchasePresenter;
  }
}

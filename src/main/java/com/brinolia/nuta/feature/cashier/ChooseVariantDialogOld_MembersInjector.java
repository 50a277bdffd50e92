/*
 * Gives a ChooseVariantDialogOld its ChooseVariantPresenter once the dialog exists. injectMembers
 * takes a presenter from the stored provider and passes it to the static
 * injectChooseVariantPresenter, which assigns the dialog's field.
 */
package com.brinolia.nuta.feature.cashier;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseVariantDialogOld_MembersInjector implements MembersInjector<ChooseVariantDialogOld> {
  private final Provider<ChooseVariantPresenter> chooseVariantPresenterProvider;

  public ChooseVariantDialogOld_MembersInjector(
      Provider<ChooseVariantPresenter> chooseVariantPresenterProvider) {
    this.chooseVariantPresenterProvider = chooseVariantPresenterProvider;
  }

  public static MembersInjector<ChooseVariantDialogOld> create(
      Provider<ChooseVariantPresenter> chooseVariantPresenterProvider) {
    return new ChooseVariantDialogOld_MembersInjector(chooseVariantPresenterProvider);
  }

  @Override
  public void injectMembers(ChooseVariantDialogOld instance) {
    // ChooseVariantDialog injects the same presenter type, and whether the two dialogs share one
    // instance depends on how the provider is bound, not on this class.
    injectChooseVariantPresenter(instance, chooseVariantPresenterProvider.get());
  }

  public static void injectChooseVariantPresenter(ChooseVariantDialogOld instance,
      ChooseVariantPresenter chooseVariantPresenter) {
    instance.chooseVariantPresenter = chooseVariantPresenter;
  }
}

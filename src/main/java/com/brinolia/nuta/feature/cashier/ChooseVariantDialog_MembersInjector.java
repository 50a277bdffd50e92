/*
 * Fills the chooseVariantPresenter field of a ChooseVariantDialog after construction, in the same
 * shape as the injector for ChooseVariantDialogOld. injectMembers reads the stored provider, and a
 * static setter then writes the field.
 */
package com.brinolia.nuta.feature.cashier;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseVariantDialog_MembersInjector implements MembersInjector<ChooseVariantDialog> {
  private final Provider<ChooseVariantPresenter> chooseVariantPresenterProvider;

  public ChooseVariantDialog_MembersInjector(
      Provider<ChooseVariantPresenter> chooseVariantPresenterProvider) {
    this.chooseVariantPresenterProvider = chooseVariantPresenterProvider;
  }

  public static MembersInjector<ChooseVariantDialog> create(
      Provider<ChooseVariantPresenter> chooseVariantPresenterProvider) {
    return new ChooseVariantDialog_MembersInjector(chooseVariantPresenterProvider);
  }

  @Override
  public void injectMembers(ChooseVariantDialog instance) {
    injectChooseVariantPresenter(instance, chooseVariantPresenterProvider.get());
  }

  /**
   * Assigns the given presenter as is, so a caller using this setter directly can replace one that
   * was already injected.
   */
  public static void injectChooseVariantPresenter(ChooseVariantDialog instance,
      ChooseVariantPresenter chooseVariantPresenter) {
    instance.chooseVariantPresenter = chooseVariantPresenter;
  }
}

/*
 * Injects a MarkupProductSellTypeDialog with a MarkupProductSellTypePresenter taken from the
 * stored provider. The presenter type comes from the typesell package, while the dialog lives in
 * this item package.
 */
package com.brinolia.nuta.feature.item;

import com.brinolia.nuta.feature.typesell.MarkupProductSellTypePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MarkupProductSellTypeDialog_MembersInjector implements MembersInjector<MarkupProductSellTypeDialog> {
  /**
   * Supplies MarkupProductSellTypePresenter values. Its name and the setter's name follow the
   * dialog's setupMarkupPaketPresenter field rather than the presenter type.
   */
  private final Provider<MarkupProductSellTypePresenter> setupMarkupPaketPresenterProvider;

  public MarkupProductSellTypeDialog_MembersInjector(
      Provider<MarkupProductSellTypePresenter> setupMarkupPaketPresenterProvider) {
    this.setupMarkupPaketPresenterProvider = setupMarkupPaketPresenterProvider;
  }

  public static MembersInjector<MarkupProductSellTypeDialog> create(
      Provider<MarkupProductSellTypePresenter> setupMarkupPaketPresenterProvider) {
    return new MarkupProductSellTypeDialog_MembersInjector(setupMarkupPaketPresenterProvider);
  }

  @Override
  public void injectMembers(MarkupProductSellTypeDialog instance) {
    injectSetupMarkupPaketPresenter(instance, setupMarkupPaketPresenterProvider.get());
  }

  public static void injectSetupMarkupPaketPresenter(MarkupProductSellTypeDialog instance,
      MarkupProductSellTypePresenter setupMarkupPaketPresenter) {
    // Assigns the dialog field directly, replacing any earlier value.
    instance.setupMarkupPaketPresenter = setupMarkupPaketPresenter;
  }
}

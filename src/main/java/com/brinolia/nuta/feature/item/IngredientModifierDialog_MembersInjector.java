/*
 * Fills the injectable fields of an IngredientModifierDialog for Dagger. injectMembers fetches an
 * IngredientModifierPresenter and an RxBus from its providers and assigns them through the static
 * setters. The setters write the dialog's fields directly, so those fields must be visible within
 * this package.
 */
package com.brinolia.nuta.feature.item;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IngredientModifierDialog_MembersInjector implements MembersInjector<IngredientModifierDialog> {
  /**
   * Supplies IngredientModifierPresenter values and is stored under the ingredientItemPresenter
   * name, which the dialog's matching field also uses.
   */
  private final Provider<IngredientModifierPresenter> ingredientItemPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public IngredientModifierDialog_MembersInjector(
      Provider<IngredientModifierPresenter> ingredientItemPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.ingredientItemPresenterProvider = ingredientItemPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<IngredientModifierDialog> create(
      Provider<IngredientModifierPresenter> ingredientItemPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new IngredientModifierDialog_MembersInjector(ingredientItemPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(IngredientModifierDialog instance) {
    // The presenter is set before the bus, and both providers are called at injection time rather
    // than when this injector is created.
    injectIngredientItemPresenter(instance, ingredientItemPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectIngredientItemPresenter(IngredientModifierDialog instance,
      IngredientModifierPresenter ingredientItemPresenter) {
    instance.ingredientItemPresenter = ingredientItemPresenter;
  }

  public static void injectRxBus(IngredientModifierDialog instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

/*
 * Fills the injectable fields of an IngredientItemDialog for Dagger. injectMembers pulls one
 * IngredientItemPresenter and one RxBus from the two stored providers and hands each to a static
 * setter, which assigns the dialog's field directly. The static setters can also be called on
 * their own with ready-made values, without going through the providers.
 */
package com.brinolia.nuta.feature.item;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IngredientItemDialog_MembersInjector implements MembersInjector<IngredientItemDialog> {
  private final Provider<IngredientItemPresenter> ingredientItemPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public IngredientItemDialog_MembersInjector(
      Provider<IngredientItemPresenter> ingredientItemPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.ingredientItemPresenterProvider = ingredientItemPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<IngredientItemDialog> create(
      Provider<IngredientItemPresenter> ingredientItemPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new IngredientItemDialog_MembersInjector(ingredientItemPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(IngredientItemDialog instance) {
    // Each call asks the providers anew, so whether the dialog shares its presenter or bus with
    // other objects depends on how those providers are bound.
    injectIngredientItemPresenter(instance, ingredientItemPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectIngredientItemPresenter(IngredientItemDialog instance,
      IngredientItemPresenter ingredientItemPresenter) {
    instance.ingredientItemPresenter = ingredientItemPresenter;
  }

  public static void injectRxBus(IngredientItemDialog instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

/*
 * Sets the stock-opname item activity's presenter field, either from the provider held since
 * construction in injectMembers or from an explicit presenter in the static setter. The activity
 * must go through one of these before it reads the field, which otherwise keeps its default value.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputStockOpnameItemActivity_MembersInjector implements MembersInjector<InputStockOpnameItemActivity> {
  private final Provider<InputStockOpnameItemPresenter> inputStockOpnameItemPresenterProvider;

  public InputStockOpnameItemActivity_MembersInjector(
      Provider<InputStockOpnameItemPresenter> inputStockOpnameItemPresenterProvider) {
    this.inputStockOpnameItemPresenterProvider = inputStockOpnameItemPresenterProvider;
  }

  public static MembersInjector<InputStockOpnameItemActivity> create(
      Provider<InputStockOpnameItemPresenter> inputStockOpnameItemPresenterProvider) {
    return new InputStockOpnameItemActivity_MembersInjector(inputStockOpnameItemPresenterProvider);
  }

  @Override
  public void injectMembers(InputStockOpnameItemActivity instance) {
    // The provider is consulted on every call, so injecting again replaces the field.
    instance.inputStockOpnameItemPresenter = inputStockOpnameItemPresenterProvider.get();
  }

  public static void injectInputStockOpnameItemPresenter(InputStockOpnameItemActivity instance,
      InputStockOpnameItemPresenter inputStockOpnameItemPresenter) {
    instance.inputStockOpnameItemPresenter = inputStockOpnameItemPresenter;
  }
}

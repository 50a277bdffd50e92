/*
 * Sets the inputItemStockPresenter field of an InputItemStockActivity. injectMembers takes one
 * presenter from the provider per call and passes it to the static injectInputItemStockPresenter.
 * Because that setter is a plain field write, a caller can also supply a presenter built some
 * other way.
 */
package com.brinolia.nuta.feature.stock.input;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputItemStockActivity_MembersInjector implements MembersInjector<InputItemStockActivity> {
  private final Provider<InputItemStockPresenter> inputItemStockPresenterProvider;

  public InputItemStockActivity_MembersInjector(Provider<InputItemStockPresenter> inputItemStockPresenterProvider) {
    this.inputItemStockPresenterProvider = inputItemStockPresenterProvider;
  }

  public static MembersInjector<InputItemStockActivity> create(Provider<InputItemStockPresenter> inputItemStockPresenterProvider) {
    return new InputItemStockActivity_MembersInjector(inputItemStockPresenterProvider);
  }

  @Override
  public void injectMembers(InputItemStockActivity instance) {
    injectInputItemStockPresenter(instance, inputItemStockPresenterProvider.get());
  }

  public static void injectInputItemStockPresenter(InputItemStockActivity instance,
      InputItemStockPresenter inputItemStockPresenter) {
    // There is no null check, and calling again swaps in the new presenter.
    instance.inputItemStockPresenter = inputItemStockPresenter;
  }
}

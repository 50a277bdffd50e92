/*
 * Fills the inputCategoryPresenter and rxBus fields of an existing InputCategoryActivity. Both
 * providers are held from construction. injectMembers resolves the presenter first and then the
 * bus, assigning each straight away. The static inject methods make the same single assignment
 * with a value the caller already has.
 */
package com.brinolia.nuta.feature.category;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputCategoryActivity_MembersInjector
    implements MembersInjector<InputCategoryActivity> {
  private final Provider<InputCategoryPresenter> inputCategoryPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputCategoryActivity_MembersInjector(
      Provider<InputCategoryPresenter> inputCategoryPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.inputCategoryPresenterProvider = inputCategoryPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<InputCategoryActivity> create(
      Provider<InputCategoryPresenter> inputCategoryPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    return new InputCategoryActivity_MembersInjector(inputCategoryPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(InputCategoryActivity instance) {
    injectInputCategoryPresenter(instance, inputCategoryPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectInputCategoryPresenter(InputCategoryActivity instance,
      InputCategoryPresenter inputCategoryPresenter) {
    // A second call replaces the previous presenter. Nothing here checks for null, so a null from
    // the provider is stored as it is.
    instance.inputCategoryPresenter = inputCategoryPresenter;
  }

  public static void injectRxBus(InputCategoryActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

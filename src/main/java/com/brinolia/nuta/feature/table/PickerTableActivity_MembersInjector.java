/*
 * Gives a PickerTableActivity its pickerTablePresenter and rxBus fields. Construction only stores
 * the two providers; injectMembers then calls each provider once, presenter first, and writes the
 * results through static setters that assign the activity's fields directly, so those fields must
 * be visible from this package.
 */
package com.brinolia.nuta.feature.table;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PickerTableActivity_MembersInjector implements MembersInjector<PickerTableActivity> {
  private final Provider<PickerTablePresenter> pickerTablePresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public PickerTableActivity_MembersInjector(
      Provider<PickerTablePresenter> pickerTablePresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.pickerTablePresenterProvider = pickerTablePresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<PickerTableActivity> create(
      Provider<PickerTablePresenter> pickerTablePresenterProvider, Provider<RxBus> rxBusProvider) {
    return new PickerTableActivity_MembersInjector(pickerTablePresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(PickerTableActivity instance) {
    injectPickerTablePresenter(instance, pickerTablePresenterProvider.get());
    // If the presenter provider throws, rxBus is left untouched, since it is fetched only after
    // the presenter field has been set.
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectPickerTablePresenter(PickerTableActivity instance,
      PickerTablePresenter pickerTablePresenter) {
    instance.pickerTablePresenter = pickerTablePresenter;
  }

  public static void injectRxBus(PickerTableActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

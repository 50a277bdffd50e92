/*
 * Sets the supplierPresenter and rxBus fields of a SupplierActivity that already exists. The two
 * providers are stored at construction; injectMembers fetches one value from each, presenter
 * first, and routes it through the matching static setter, which assigns the field directly and
 * stores a null argument as is.
 */
package com.brinolia.nuta.feature.supplier;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SupplierActivity_MembersInjector implements MembersInjector<SupplierActivity> {
  private final Provider<SupplierPresenter> supplierPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public SupplierActivity_MembersInjector(Provider<SupplierPresenter> supplierPresenterProvider,
      Provider<RxBus> rxBusProvider) {
    this.supplierPresenterProvider = supplierPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<SupplierActivity> create(
      Provider<SupplierPresenter> supplierPresenterProvider, Provider<RxBus> rxBusProvider) {
    return new SupplierActivity_MembersInjector(supplierPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(SupplierActivity instance) {
    injectSupplierPresenter(instance, supplierPresenterProvider.get());
    injectRxBus(instance, rxBusProvider.get());
  }

  /**
   * Static, so a caller that already holds a SupplierPresenter can set just this one field without
   * going through a provider.
   */
  public static void injectSupplierPresenter(SupplierActivity instance,
      SupplierPresenter supplierPresenter) {
    instance.supplierPresenter = supplierPresenter;
  }

  public static void injectRxBus(SupplierActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

/*
 * Fills an ItemStokActivity's produkPresenter field, typed ItemStokPresenter, and its rxBus field.
 * injectMembers reads both providers, presenter first. The static inject methods set one field
 * each from a value the caller supplies, without touching the providers.
 */
package com.brinolia.nuta.feature.report.itemstok;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemStokActivity_MembersInjector implements MembersInjector<ItemStokActivity> {
  private final Provider<ItemStokPresenter> produkPresenterProvider;

  private final Provider<RxBus> rxBusProvider;

  public ItemStokActivity_MembersInjector(
      Provider<ItemStokPresenter> produkPresenterProvider, Provider<RxBus> rxBusProvider) {
    this.produkPresenterProvider = produkPresenterProvider;
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<ItemStokActivity> create(
      Provider<ItemStokPresenter> produkPresenterProvider, Provider<RxBus> rxBusProvider) {
    return new ItemStokActivity_MembersInjector(produkPresenterProvider, rxBusProvider);
  }

  @Override
  public void injectMembers(ItemStokActivity instance) {
    // The provider and the field are named produkPresenter, yet both hold an ItemStokPresenter.
    // Renaming the activity's field means changing this line and injectProdukPresenter together.
    instance.produkPresenter = produkPresenterProvider.get();
    instance.rxBus = rxBusProvider.get();
  }

  public static void injectProdukPresenter(
      ItemStokActivity instance, ItemStokPresenter produkPresenter) {
    instance.produkPresenter = produkPresenter;
  }

  public static void injectRxBus(ItemStokActivity instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }
}

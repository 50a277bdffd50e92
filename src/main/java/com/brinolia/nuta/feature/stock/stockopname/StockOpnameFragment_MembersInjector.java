/*
 * Fills the rxBus and stockOpnamePresenter fields of an existing StockOpnameFragment from two
 * providers stored at construction. injectMembers asks each provider once per call, RxBus first,
 * and hands each result to a static setter that writes the field directly, so those fields must be
 * visible from this package.
 */
package com.brinolia.nuta.feature.stock.stockopname;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StockOpnameFragment_MembersInjector implements MembersInjector<StockOpnameFragment> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<StockOpnamePresenter> stockOpnamePresenterProvider;

  public StockOpnameFragment_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<StockOpnamePresenter> stockOpnamePresenterProvider) {
    this.rxBusProvider = rxBusProvider;
    this.stockOpnamePresenterProvider = stockOpnamePresenterProvider;
  }

  public static MembersInjector<StockOpnameFragment> create(
      Provider<RxBus> rxBusProvider,
      Provider<StockOpnamePresenter> stockOpnamePresenterProvider) {
    return new StockOpnameFragment_MembersInjector(rxBusProvider, stockOpnamePresenterProvider);
  }

  @Override
  public void injectMembers(StockOpnameFragment instance) {
    // Each call asks the providers again, so injecting the same fragment twice replaces both
    // fields with whatever the providers return at that moment.
    injectRxBus(instance, rxBusProvider.get());
    injectStockOpnamePresenter(instance, stockOpnamePresenterProvider.get());
  }

  public static void injectRxBus(StockOpnameFragment instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectStockOpnamePresenter(StockOpnameFragment instance,
      StockOpnamePresenter stockOpnamePresenter) {
    instance.stockOpnamePresenter = stockOpnamePresenter;
  }
}

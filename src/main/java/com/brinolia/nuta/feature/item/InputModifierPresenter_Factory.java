/*
 * Builds InputModifierPresenter objects for Dagger by fetching a Context, a DBAdapter and an RxBus
 * from its three providers and passing them to the presenter's constructor in that order.
 */
package com.brinolia.nuta.feature.item;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InputModifierPresenter_Factory implements Factory<InputModifierPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbProvider;

  private final Provider<RxBus> rxBusProvider;

  public InputModifierPresenter_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbProvider, Provider<RxBus> rxBusProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.rxBusProvider = rxBusProvider;
  }

  @Override
  public InputModifierPresenter get() {
    // No instance is kept between calls, so each get produces a separate presenter. Any sharing of
    // the database adapter or bus comes from how their providers are bound.
    return new InputModifierPresenter(contextProvider.get(), dbProvider.get(), rxBusProvider.get());
  }

  public static Factory<InputModifierPresenter> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbProvider, Provider<RxBus> rxBusProvider) {
    return new InputModifierPresenter_Factory(contextProvider, dbProvider, rxBusProvider);
  }
}

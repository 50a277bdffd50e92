/*
 * Builds CustomPriceRepository objects for Dagger by taking a Context and a DBAdapter from two
 * providers and passing them to the repository constructor. The providers are stored as they are,
 * and nothing is fetched from them until get is called.
 */
package com.brinolia.nuta.dataclass.repository;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CustomPriceRepository_Factory implements Factory<CustomPriceRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbProvider;

  public CustomPriceRepository_Factory(Provider<Context> contextProvider,
      Provider<DBAdapter> dbProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
  }

  /**
   * Each call reads both providers again and constructs a new repository. The context is fetched
   * before the database adapter, matching the constructor's parameter order.
   */
  @Override
  public CustomPriceRepository get() {
    return new CustomPriceRepository(contextProvider.get(), dbProvider.get());
  }

  public static Factory<CustomPriceRepository> create(Provider<Context> contextProvider,
      Provider<DBAdapter> dbProvider) {
    return new CustomPriceRepository_Factory(contextProvider, dbProvider);
  }
}

/*
 * Produces ChooseVariantPresenter objects from three providers. get() fetches a Context, a
 * DBAdapter and a CustomPriceRepository and hands all three to the constructor, so, unlike the
 * cashier and receipt presenters, no field is set afterwards. create builds the factory from the
 * same providers.
 */
package com.brinolia.nuta.feature.cashier;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChooseVariantPresenter_Factory implements Factory<ChooseVariantPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<CustomPriceRepository> repositoryProvider;

  public ChooseVariantPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<CustomPriceRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChooseVariantPresenter get() {
    // Arguments follow the constructor's order: context, database adapter, repository. A new
    // presenter is made on every call.
    return new ChooseVariantPresenter(
        contextProvider.get(), dbAdapterProvider.get(), repositoryProvider.get());
  }

  public static Factory<ChooseVariantPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<CustomPriceRepository> repositoryProvider) {
    return new ChooseVariantPresenter_Factory(contextProvider, dbAdapterProvider, repositoryProvider);
  }
}

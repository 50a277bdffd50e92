/*
 * Builds a ProfilePresenter from a Context and a DBAdapter, both fetched from providers stored at
 * construction; create is a static shortcut for the constructor.
 */
package com.brinolia.nuta.feature.profile;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfilePresenter_Factory implements Factory<ProfilePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  public ProfilePresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
  }

  @Override
  public ProfilePresenter get() {
    // Each call pulls both dependencies again and returns a new presenter, since nothing is cached
    // here.
    return new ProfilePresenter(contextProvider.get(), dbAdapterProvider.get());
  }

  public static Factory<ProfilePresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider) {
    return new ProfilePresenter_Factory(contextProvider, dbAdapterProvider);
  }
}

/*
 * Builds a LoginPresenter on demand from three providers. get() asks for a Context, a DBAdapter
 * and a LoginHelper and passes them to the presenter's constructor in that order. create is a
 * static shorthand for the constructor and takes the same three providers.
 */
package com.brinolia.nuta.feature.auth;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.utils.LoginHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DBAdapter> dbAdapterProvider;

  private final Provider<LoginHelper> loginHelperProvider;

  public LoginPresenter_Factory(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<LoginHelper> loginHelperProvider) {
    this.contextProvider = contextProvider;
    this.dbAdapterProvider = dbAdapterProvider;
    this.loginHelperProvider = loginHelperProvider;
  }

  @Override
  public LoginPresenter get() {
    // Each get() call constructs a new presenter and asks every provider again, left to right;
    // nothing is cached in this class.
    return new LoginPresenter(
        contextProvider.get(), dbAdapterProvider.get(), loginHelperProvider.get());
  }

  public static Factory<LoginPresenter> create(
      Provider<Context> contextProvider,
      Provider<DBAdapter> dbAdapterProvider,
      Provider<LoginHelper> loginHelperProvider) {
    return new LoginPresenter_Factory(contextProvider, dbAdapterProvider, loginHelperProvider);
  }
}

/*
 * Fills two fields of a FinanceInFragment, its presenter and a Gson instance, each from its own
 * Provider kept since construction. injectMembers reads the providers in a fixed order, presenter
 * first, and passes each value to a static setter that can also be used directly.
 */
package com.brinolia.nuta.feature.finance;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FinanceInFragment_MembersInjector implements MembersInjector<FinanceInFragment> {
  private final Provider<FinanceInPresenter> financeInPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public FinanceInFragment_MembersInjector(Provider<FinanceInPresenter> financeInPresenterProvider,
      Provider<Gson> gsonProvider) {
    this.financeInPresenterProvider = financeInPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<FinanceInFragment> create(
      Provider<FinanceInPresenter> financeInPresenterProvider, Provider<Gson> gsonProvider) {
    return new FinanceInFragment_MembersInjector(financeInPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(FinanceInFragment instance) {
    injectFinanceInPresenter(instance, financeInPresenterProvider.get());
    // Gson is set after the presenter, so if the presenter's provider throws, gson is left unset.
    injectGson(instance, gsonProvider.get());
  }

  public static void injectFinanceInPresenter(FinanceInFragment instance,
      FinanceInPresenter financeInPresenter) {
    instance.financeInPresenter = financeInPresenter;
  }

  public static void injectGson(FinanceInFragment instance, Gson gson) {
    instance.gson = gson;
  }
}

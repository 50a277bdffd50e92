/*
 * Fills a FinanceOutFragment's presenter and Gson fields from two providers held since
 * construction. injectMembers fetches them in order, presenter then Gson, and writes each through
 * its own static setter. The setters can be called separately, for example in a test, to set one
 * field without touching the other.
 */
package com.brinolia.nuta.feature.finance;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FinanceOutFragment_MembersInjector implements MembersInjector<FinanceOutFragment> {
  private final Provider<FinanceOutPresenter> financeOutPresenterProvider;

  private final Provider<Gson> gsonProvider;

  public FinanceOutFragment_MembersInjector(
      Provider<FinanceOutPresenter> financeOutPresenterProvider, Provider<Gson> gsonProvider) {
    this.financeOutPresenterProvider = financeOutPresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<FinanceOutFragment> create(
      Provider<FinanceOutPresenter> financeOutPresenterProvider, Provider<Gson> gsonProvider) {
    return new FinanceOutFragment_MembersInjector(financeOutPresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(FinanceOutFragment instance) {
    injectFinanceOutPresenter(instance, financeOutPresenterProvider.get());
    // This runs only after the presenter is set, so an exception from the presenter provider
    // leaves gson as it was.
    injectGson(instance, gsonProvider.get());
  }

  public static void injectFinanceOutPresenter(FinanceOutFragment instance,
      FinanceOutPresenter financeOutPresenter) {
    instance.financeOutPresenter = financeOutPresenter;
  }

  public static void injectGson(FinanceOutFragment instance, Gson gson) {
    instance.gson = gson;
  }
}

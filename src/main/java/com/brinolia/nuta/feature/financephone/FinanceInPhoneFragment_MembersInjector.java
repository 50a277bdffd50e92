/*
 * Fills three fields of a FinanceInPhoneFragment: a FinanceInPresenter and a FinancePresenter,
 * both from the finance package, plus a Gson instance. Each value comes from its own Provider kept
 * since construction. injectMembers reads the providers in a fixed order and writes through three
 * static setters, which can also be called one at a time.
 */
package com.brinolia.nuta.feature.financephone;

import com.google.gson.Gson;
import com.brinolia.nuta.feature.finance.FinanceInPresenter;
import com.brinolia.nuta.feature.finance.FinancePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FinanceInPhoneFragment_MembersInjector implements MembersInjector<FinanceInPhoneFragment> {
  private final Provider<FinanceInPresenter> financeInPresenterProvider;

  private final Provider<FinancePresenter> financePresenterProvider;

  private final Provider<Gson> gsonProvider;

  public FinanceInPhoneFragment_MembersInjector(
      Provider<FinanceInPresenter> financeInPresenterProvider,
      Provider<FinancePresenter> financePresenterProvider, Provider<Gson> gsonProvider) {
    this.financeInPresenterProvider = financeInPresenterProvider;
    this.financePresenterProvider = financePresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<FinanceInPhoneFragment> create(
      Provider<FinanceInPresenter> financeInPresenterProvider,
      Provider<FinancePresenter> financePresenterProvider, Provider<Gson> gsonProvider) {
    return new FinanceInPhoneFragment_MembersInjector(financeInPresenterProvider, financePresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(FinanceInPhoneFragment instance) {
    // The order is in-presenter, then general presenter, then Gson. If one provider throws, the
    // fields after it stay unset, while the earlier fields keep their new values.
    injectFinanceInPresenter(instance, financeInPresenterProvider.get());
    injectFinancePresenter(instance, financePresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectFinanceInPresenter(FinanceInPhoneFragment instance,
      FinanceInPresenter financeInPresenter) {
    instance.financeInPresenter = financeInPresenter;
  }

  public static void injectFinancePresenter(FinanceInPhoneFragment instance,
      FinancePresenter financePresenter) {
    instance.financePresenter = financePresenter;
  }

  public static void injectGson(FinanceInPhoneFragment instance, Gson gson) {
    // Like the other setters, this is a direct field write with no check.
    instance.gson = gson;
  }
}

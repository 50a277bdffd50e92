/*
 * Fills three fields of a FinanceOutPhoneFragment: a FinanceOutPresenter and a FinancePresenter,
 * both from the finance package, plus a Gson instance, each from a Provider held since
 * construction. injectMembers pulls one value per provider on each call and passes it to a static
 * setter, and each setter also works alone.
 */
package com.brinolia.nuta.feature.financephone;

import com.google.gson.Gson;
import com.brinolia.nuta.feature.finance.FinanceOutPresenter;
import com.brinolia.nuta.feature.finance.FinancePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FinanceOutPhoneFragment_MembersInjector implements MembersInjector<FinanceOutPhoneFragment> {
  private final Provider<FinanceOutPresenter> financeOutPresenterProvider;

  private final Provider<FinancePresenter> financePresenterProvider;

  private final Provider<Gson> gsonProvider;

  public FinanceOutPhoneFragment_MembersInjector(
      Provider<FinanceOutPresenter> financeOutPresenterProvider,
      Provider<FinancePresenter> financePresenterProvider, Provider<Gson> gsonProvider) {
    this.financeOutPresenterProvider = financeOutPresenterProvider;
    this.financePresenterProvider = financePresenterProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<FinanceOutPhoneFragment> create(
      Provider<FinanceOutPresenter> financeOutPresenterProvider,
      Provider<FinancePresenter> financePresenterProvider, Provider<Gson> gsonProvider) {
    return new FinanceOutPhoneFragment_MembersInjector(financeOutPresenterProvider, financePresenterProvider, gsonProvider);
  }

  @Override
  public void injectMembers(FinanceOutPhoneFragment instance) {
    // The order is fixed: out-presenter, general presenter, then Gson. An exception from any
    // provider stops the sequence, leaving later fields unset and earlier ones already written.
    injectFinanceOutPresenter(instance, financeOutPresenterProvider.get());
    injectFinancePresenter(instance, financePresenterProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectFinanceOutPresenter(FinanceOutPhoneFragment instance,
      FinanceOutPresenter financeOutPresenter) {
    instance.financeOutPresenter = financeOutPresenter;
  }

  public static void injectFinancePresenter(FinanceOutPhoneFragment instance,
      FinancePresenter financePresenter) {
    // Writes the field directly, so the fragment class must expose financePresenter to this
    // package.
    instance.financePresenter = financePresenter;
  }

  public static void injectGson(FinanceOutPhoneFragment instance, Gson gson) {
    instance.gson = gson;
  }
}

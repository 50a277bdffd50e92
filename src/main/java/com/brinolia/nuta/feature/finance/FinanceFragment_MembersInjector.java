/*
 * Sets the financePresenter field of a FinanceFragment from a stored Provider. injectMembers
 * fetches one value and routes it through the static setter, which also accepts a presenter built
 * elsewhere.
 */
package com.brinolia.nuta.feature.finance;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FinanceFragment_MembersInjector implements MembersInjector<FinanceFragment> {
  private final Provider<FinancePresenter> financePresenterProvider;

  public FinanceFragment_MembersInjector(Provider<FinancePresenter> financePresenterProvider) {
    this.financePresenterProvider = financePresenterProvider;
  }

  public static MembersInjector<FinanceFragment> create(
      Provider<FinancePresenter> financePresenterProvider) {
    return new FinanceFragment_MembersInjector(financePresenterProvider);
  }

  @Override
  public void injectMembers(FinanceFragment instance) {
    injectFinancePresenter(instance, financePresenterProvider.get());
  }

  public static void injectFinancePresenter(FinanceFragment instance,
      FinancePresenter financePresenter) {
    // A plain field write with no check, so the field must be visible to this package and a null
    // value is stored as given.
    instance.financePresenter = financePresenter;
  }
}

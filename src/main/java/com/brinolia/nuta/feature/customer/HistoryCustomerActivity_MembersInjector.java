/*
 * Puts a HistoryCustomerPresenter into the historyCustomerPresenter field of an existing
 * HistoryCustomerActivity. The one provider is stored at construction and queried once per
 * injectMembers call, and its result goes to the static setter.
 */
package com.brinolia.nuta.feature.customer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryCustomerActivity_MembersInjector
    implements MembersInjector<HistoryCustomerActivity> {
  private final Provider<HistoryCustomerPresenter> historyCustomerPresenterProvider;

  public HistoryCustomerActivity_MembersInjector(
      Provider<HistoryCustomerPresenter> historyCustomerPresenterProvider) {
    this.historyCustomerPresenterProvider = historyCustomerPresenterProvider;
  }

  public static MembersInjector<HistoryCustomerActivity> create(
      Provider<HistoryCustomerPresenter> historyCustomerPresenterProvider) {
    return new HistoryCustomerActivity_MembersInjector(historyCustomerPresenterProvider);
  }

  @Override
  public void injectMembers(HistoryCustomerActivity instance) {
    injectHistoryCustomerPresenter(instance, historyCustomerPresenterProvider.get());
  }

  /**
   * Writes the field directly and overwrites any earlier value. A null argument is stored as is,
   * since nothing here checks for it.
   */
  public static void injectHistoryCustomerPresenter(HistoryCustomerActivity instance,
      HistoryCustomerPresenter historyCustomerPresenter) {
    instance.historyCustomerPresenter = historyCustomerPresenter;
  }
}

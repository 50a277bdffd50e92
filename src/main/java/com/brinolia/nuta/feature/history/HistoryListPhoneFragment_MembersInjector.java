/*
 * Gives a HistoryListPhoneFragment its HistoryListPhonePresenter and its RxBus, taking one value
 * from each stored provider when injectMembers runs. The presenter goes into the field
 * historyListPresenter and the bus into rxBux. The static setters write those fields directly, so
 * both must stay visible from this package.
 */
package com.brinolia.nuta.feature.history;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryListPhoneFragment_MembersInjector implements MembersInjector<HistoryListPhoneFragment> {
  private final Provider<HistoryListPhonePresenter> historyListPresenterProvider;

  private final Provider<RxBus> rxBuxProvider;

  public HistoryListPhoneFragment_MembersInjector(
      Provider<HistoryListPhonePresenter> historyListPresenterProvider,
      Provider<RxBus> rxBuxProvider) {
    this.historyListPresenterProvider = historyListPresenterProvider;
    this.rxBuxProvider = rxBuxProvider;
  }

  public static MembersInjector<HistoryListPhoneFragment> create(
      Provider<HistoryListPhonePresenter> historyListPresenterProvider,
      Provider<RxBus> rxBuxProvider) {
    return new HistoryListPhoneFragment_MembersInjector(historyListPresenterProvider, rxBuxProvider);
  }

  /**
   * Assigns the presenter first and then the bus. If the presenter provider throws, rxBux keeps
   * whatever value it had before.
   */
  @Override
  public void injectMembers(HistoryListPhoneFragment instance) {
    injectHistoryListPresenter(instance, historyListPresenterProvider.get());
    injectRxBux(instance, rxBuxProvider.get());
  }

  public static void injectHistoryListPresenter(HistoryListPhoneFragment instance,
      HistoryListPhonePresenter historyListPresenter) {
    instance.historyListPresenter = historyListPresenter;
  }

  public static void injectRxBux(HistoryListPhoneFragment instance, RxBus rxBux) {
    instance.rxBux = rxBux;
  }
}

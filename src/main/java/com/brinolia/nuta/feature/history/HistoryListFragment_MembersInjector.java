/*
 * Sets the eskalsiUserPresenter and historyListPresenter fields of a HistoryListFragment from two
 * stored providers, through Dagger's MembersInjector. The static create and the constructor only
 * keep the providers, and no value is drawn until injectMembers runs. The static setters assign a
 * field from a value the caller passes in.
 */
package com.brinolia.nuta.feature.history;

import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryListFragment_MembersInjector implements MembersInjector<HistoryListFragment> {
  private final Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider;

  private final Provider<HistoryListPresenter> historyListPresenterProvider;

  public HistoryListFragment_MembersInjector(
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider,
      Provider<HistoryListPresenter> historyListPresenterProvider) {
    this.eskalsiUserPresenterProvider = eskalsiUserPresenterProvider;
    this.historyListPresenterProvider = historyListPresenterProvider;
  }

  public static MembersInjector<HistoryListFragment> create(
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider,
      Provider<HistoryListPresenter> historyListPresenterProvider) {
    return new HistoryListFragment_MembersInjector(eskalsiUserPresenterProvider, historyListPresenterProvider);
  }

  /**
   * Draws the EskalasiUserPresenter before the HistoryListPresenter, with one get() each per call.
   * Injecting the same fragment twice therefore asks each provider twice and overwrites both
   * fields.
   */
  @Override
  public void injectMembers(HistoryListFragment instance) {
    injectEskalsiUserPresenter(instance, eskalsiUserPresenterProvider.get());
    injectHistoryListPresenter(instance, historyListPresenterProvider.get());
  }

  public static void injectEskalsiUserPresenter(HistoryListFragment instance,
      EskalasiUserPresenter eskalsiUserPresenter) {
    instance.eskalsiUserPresenter = eskalsiUserPresenter;
  }

  public static void injectHistoryListPresenter(HistoryListFragment instance,
      HistoryListPresenter historyListPresenter) {
    instance.historyListPresenter = historyListPresenter;
  }
}

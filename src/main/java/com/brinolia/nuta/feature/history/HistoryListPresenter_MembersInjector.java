/*
 * Assigns the rxBus and repoCustom fields of an existing HistoryListPresenter. injectMembers takes
 * the values from two stored providers, while the static setters take values from the caller.
 * HistoryListPresenter_Factory calls those setters right after constructing a presenter, so both
 * routes write the same two fields.
 */
package com.brinolia.nuta.feature.history;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryListPresenter_MembersInjector implements MembersInjector<HistoryListPresenter> {
  private final Provider<RxBus> rxBusProvider;

  private final Provider<CustomPriceRepository> repoCustomProvider;

  public HistoryListPresenter_MembersInjector(Provider<RxBus> rxBusProvider,
      Provider<CustomPriceRepository> repoCustomProvider) {
    this.rxBusProvider = rxBusProvider;
    this.repoCustomProvider = repoCustomProvider;
  }

  public static MembersInjector<HistoryListPresenter> create(Provider<RxBus> rxBusProvider,
      Provider<CustomPriceRepository> repoCustomProvider) {
    return new HistoryListPresenter_MembersInjector(rxBusProvider, repoCustomProvider);
  }

  /**
   * The RxBus provider is asked before the CustomPriceRepository provider, with one get() each per
   * call. A throw from the second leaves rxBus already assigned.
   */
  @Override
  public void injectMembers(HistoryListPresenter instance) {
    injectRxBus(instance, rxBusProvider.get());
    injectRepoCustom(instance, repoCustomProvider.get());
  }

  public static void injectRxBus(HistoryListPresenter instance, RxBus rxBus) {
    instance.rxBus = rxBus;
  }

  public static void injectRepoCustom(HistoryListPresenter instance,
      CustomPriceRepository repoCustom) {
    instance.repoCustom = repoCustom;
  }
}

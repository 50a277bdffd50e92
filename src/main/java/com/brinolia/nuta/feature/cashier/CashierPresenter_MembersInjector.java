/*
 * Sets the CustomPriceRepository field repo on an existing CashierPresenter. injectMembers pulls a
 * repository from the provider, and the static injectRepo is the same assignment that
 * CashierPresenter_Factory calls right after construction.
 */
package com.brinolia.nuta.feature.cashier;

import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CashierPresenter_MembersInjector implements MembersInjector<CashierPresenter> {
  private final Provider<CustomPriceRepository> repoProvider;

  public CashierPresenter_MembersInjector(Provider<CustomPriceRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  public static MembersInjector<CashierPresenter> create(
      Provider<CustomPriceRepository> repoProvider) {
    return new CashierPresenter_MembersInjector(repoProvider);
  }

  @Override
  public void injectMembers(CashierPresenter instance) {
    // Asks the provider on every call; nothing is kept between calls.
    injectRepo(instance, repoProvider.get());
  }

  public static void injectRepo(CashierPresenter instance, CustomPriceRepository repo) {
    instance.repo = repo;
  }
}

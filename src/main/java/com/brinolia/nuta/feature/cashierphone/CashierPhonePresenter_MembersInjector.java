/*
 * Supplies the CustomPriceRepository for the repo field of CashierPhonePresenter. injectMembers
 * pulls a repository from the stored provider and assigns it. The static injectRepo performs the
 * same assignment without a provider, and it is what CashierPhonePresenter_Factory.get calls after
 * construction.
 */
package com.brinolia.nuta.feature.cashierphone;

import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CashierPhonePresenter_MembersInjector
    implements MembersInjector<CashierPhonePresenter> {
  private final Provider<CustomPriceRepository> repoProvider;

  public CashierPhonePresenter_MembersInjector(Provider<CustomPriceRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  public static MembersInjector<CashierPhonePresenter> create(
      Provider<CustomPriceRepository> repoProvider) {
    return new CashierPhonePresenter_MembersInjector(repoProvider);
  }

  @Override
  public void injectMembers(CashierPhonePresenter instance) {
    injectRepo(instance, repoProvider.get());
  }

  public static void injectRepo(CashierPhonePresenter instance, CustomPriceRepository repo) {
    instance.repo = repo;
  }
}

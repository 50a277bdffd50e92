/*
 * Assigns a CustomPriceRepository to an existing ReceiptPresenter's repo field. injectMembers
 * fetches one from its provider, and the static injectRepo is the step ReceiptPresenter_Factory
 * runs right after calling the constructor.
 */
package com.brinolia.nuta.feature.cashier;

import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReceiptPresenter_MembersInjector implements MembersInjector<ReceiptPresenter> {
  private final Provider<CustomPriceRepository> repoProvider;

  public ReceiptPresenter_MembersInjector(Provider<CustomPriceRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  public static MembersInjector<ReceiptPresenter> create(
      Provider<CustomPriceRepository> repoProvider) {
    return new ReceiptPresenter_MembersInjector(repoProvider);
  }

  @Override
  public void injectMembers(ReceiptPresenter instance) {
    // Asks the provider on each call, with nothing cached.
    injectRepo(instance, repoProvider.get());
  }

  public static void injectRepo(ReceiptPresenter instance, CustomPriceRepository repo) {
    instance.repo = repo;
  }
}

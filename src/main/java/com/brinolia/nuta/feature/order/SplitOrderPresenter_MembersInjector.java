/*
 * Sets the repo field of an existing SplitOrderPresenter to a CustomPriceRepository from a
 * Provider. SplitOrderPresenter_Factory calls the static injectRepo right after constructing a
 * presenter, so both paths write the field through this setter.
 */
package com.brinolia.nuta.feature.order;

import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplitOrderPresenter_MembersInjector implements MembersInjector<SplitOrderPresenter> {
    private final Provider<CustomPriceRepository> repoProvider;

    public SplitOrderPresenter_MembersInjector(Provider<CustomPriceRepository> repoProvider) {
        this.repoProvider = repoProvider;
    }

    public static MembersInjector<SplitOrderPresenter> create(
            Provider<CustomPriceRepository> repoProvider) {
        return new SplitOrderPresenter_MembersInjector(repoProvider);
    }

    @Override
    public void injectMembers(SplitOrderPresenter instance) {
        // A new value is fetched on each call; re-injecting the same presenter overwrites repo.
        injectRepo(instance, repoProvider.get());
    }

    public static void injectRepo(SplitOrderPresenter instance, CustomPriceRepository repo) {
        instance.repo = repo;
    }
}

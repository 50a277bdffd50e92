/*
 * Sets the repository field of an existing PageOrderPresenter to a CustomPriceRepository taken
 * from a Provider. PageOrderPresenter_Factory calls the same static injectRepository after
 * construction, so both paths write the field identically.
 */
package com.brinolia.nuta.feature.order;

import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PageOrderPresenter_MembersInjector implements MembersInjector<PageOrderPresenter> {
    private final Provider<CustomPriceRepository> repositoryProvider;

    public PageOrderPresenter_MembersInjector(
            Provider<CustomPriceRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static MembersInjector<PageOrderPresenter> create(
            Provider<CustomPriceRepository> repositoryProvider) {
        return new PageOrderPresenter_MembersInjector(repositoryProvider);
    }

    @Override
    public void injectMembers(PageOrderPresenter instance) {
        // One provider call per injection; injecting the same presenter again replaces its
        // repository.
        injectRepository(instance, repositoryProvider.get());
    }

    public static void injectRepository(PageOrderPresenter instance,
            CustomPriceRepository repository) {
        instance.repository = repository;
    }
}

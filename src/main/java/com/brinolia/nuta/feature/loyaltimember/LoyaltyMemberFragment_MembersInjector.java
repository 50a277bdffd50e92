/*
 * Fills the presenter field of an existing LoyaltyMemberFragment from a Provider kept for the
 * injector's lifetime. injectMembers asks the provider for a presenter on each call and passes it
 * to the static setter, which callers holding a presenter can also use directly.
 */
package com.brinolia.nuta.feature.loyaltimember;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoyaltyMemberFragment_MembersInjector implements MembersInjector<LoyaltyMemberFragment> {
    private final Provider<LoyaltyMemberPresenter> loyaltyMemberPresenterProvider;

    public LoyaltyMemberFragment_MembersInjector(Provider<LoyaltyMemberPresenter> loyaltyMemberPresenterProvider) {
        this.loyaltyMemberPresenterProvider = loyaltyMemberPresenterProvider;
    }

    public static MembersInjector<LoyaltyMemberFragment> create(Provider<LoyaltyMemberPresenter> loyaltyMemberPresenterProvider) {
        return new LoyaltyMemberFragment_MembersInjector(loyaltyMemberPresenterProvider);
    }

    @Override
    public void injectMembers(LoyaltyMemberFragment instance) {
        // Calls get() once per injection, so whether two fragments share a presenter depends on
        // the provider's scope.
        injectLoyaltyMemberPresenter(instance, loyaltyMemberPresenterProvider.get());
    }

    public static void injectLoyaltyMemberPresenter(LoyaltyMemberFragment instance, LoyaltyMemberPresenter loyaltyMemberPresenter) {
        // The field is written directly from this class, so it cannot be private in
        // LoyaltyMemberFragment.
        instance.loyaltyMemberPresenter = loyaltyMemberPresenter;
    }
}

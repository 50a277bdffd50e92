/*
 * Sets the ws field of an existing LoyaltyMemberPresenter from a Provider of InterfaceWS.
 * LoyaltyMemberPresenter_Factory calls the static injectWs right after construction, so both paths
 * write the field the same way.
 */
package com.brinolia.nuta.feature.loyaltimember;

import com.brinolia.nuta.network.InterfaceWS;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoyaltyMemberPresenter_MembersInjector implements MembersInjector<LoyaltyMemberPresenter> {
    private final Provider<InterfaceWS> wsProvider;

    public LoyaltyMemberPresenter_MembersInjector(Provider<InterfaceWS> wsProvider) {
        this.wsProvider = wsProvider;
    }

    public static MembersInjector<LoyaltyMemberPresenter> create(Provider<InterfaceWS> wsProvider) {
        return new LoyaltyMemberPresenter_MembersInjector(wsProvider);
    }

    @Override
    public void injectMembers(LoyaltyMemberPresenter instance) {
        // Takes a new value from the provider on each call; injecting twice overwrites the earlier
        // ws.
        injectWs(instance, wsProvider.get());
    }

    public static void injectWs(LoyaltyMemberPresenter instance, InterfaceWS ws) {
        instance.ws = ws;
    }
}

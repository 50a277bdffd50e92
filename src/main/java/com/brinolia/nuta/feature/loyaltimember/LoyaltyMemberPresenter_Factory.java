/*
 * Builds LoyaltyMemberPresenter objects in two steps: the constructor receives Context and RxBus,
 * then the ws field is set through LoyaltyMemberPresenter_MembersInjector.injectWs. Each get call
 * pulls a fresh value from every provider and always constructs a new presenter. The static create
 * and newLoyaltyMemberPresenter let callers build a factory or a bare presenter without holding an
 * instance.
 */
package com.brinolia.nuta.feature.loyaltimember;

import android.content.Context;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoyaltyMemberPresenter_Factory implements Factory<LoyaltyMemberPresenter> {
    private final Provider<Context> contextProvider;

    private final Provider<RxBus> rxBusProvider;

    private final Provider<InterfaceWS> wsProvider;

    public LoyaltyMemberPresenter_Factory(Provider<Context> contextProvider,
            Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider) {
        this.contextProvider = contextProvider;
        this.rxBusProvider = rxBusProvider;
        this.wsProvider = wsProvider;
    }

    @Override
    public LoyaltyMemberPresenter get() {
        // This factory has not set ws while the constructor runs, so constructor code cannot rely
        // on it; it is assigned only on the next line.
        LoyaltyMemberPresenter instance = newLoyaltyMemberPresenter(contextProvider.get(), rxBusProvider.get());
        LoyaltyMemberPresenter_MembersInjector.injectWs(instance, wsProvider.get());
        return instance;
    }

    public static Factory<LoyaltyMemberPresenter> create(Provider<Context> contextProvider,
            Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider) {
        return new LoyaltyMemberPresenter_Factory(contextProvider, rxBusProvider, wsProvider);
    }

    /**
     * Constructs without field injection; a caller using this directly has to set ws itself, for
     * example with injectWs.
     */
    public static LoyaltyMemberPresenter newLoyaltyMemberPresenter(Context context, RxBus rxBus) {
        return new LoyaltyMemberPresenter(context, rxBus);
    }
}

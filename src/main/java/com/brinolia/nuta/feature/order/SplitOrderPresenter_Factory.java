/*
 * Builds SplitOrderPresenter objects: Context, RxBus, InterfaceWS and DBAdapter go to the
 * constructor, and a CustomPriceRepository is then placed in the repo field through
 * SplitOrderPresenter_MembersInjector.injectRepo. Each get call takes one value from each of the
 * five providers and makes a new presenter.
 */
package com.brinolia.nuta.feature.order;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplitOrderPresenter_Factory implements Factory<SplitOrderPresenter> {
    private final Provider<Context> contextProvider;

    private final Provider<DBAdapter> dbAdapterProvider;

    private final Provider<RxBus> rxBusProvider;

    /**
     * Kept apart from the constructor arguments because its value is written into a field after
     * the presenter exists.
     */
    private final Provider<CustomPriceRepository> repoProvider;

    private final Provider<InterfaceWS> wsProvider;

    /**
     * Parameters run context, rxBus, ws, dbAdapter, repo, unlike the field declaration order;
     * create uses the same order, so the two must change together.
     */
    public SplitOrderPresenter_Factory(Provider<Context> contextProvider,
            Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider,
            Provider<DBAdapter> dbAdapterProvider, Provider<CustomPriceRepository> repoProvider) {
        this.contextProvider = contextProvider;
        this.rxBusProvider = rxBusProvider;
        this.wsProvider = wsProvider;
        this.dbAdapterProvider = dbAdapterProvider;
        this.repoProvider = repoProvider;
    }

    @Override
    public SplitOrderPresenter get() {
        // Providers are asked in the order context, rxBus, ws, dbAdapter, then repo; repo is still
        // unset by this factory while the constructor runs.
        SplitOrderPresenter instance = newSplitOrderPresenter(contextProvider.get(), rxBusProvider.get(), wsProvider.get(), dbAdapterProvider.get());
        SplitOrderPresenter_MembersInjector.injectRepo(instance, repoProvider.get());
        return instance;
    }

    public static Factory<SplitOrderPresenter> create(Provider<Context> contextProvider,
            Provider<RxBus> rxBusProvider, Provider<InterfaceWS> wsProvider,
            Provider<DBAdapter> dbAdapterProvider, Provider<CustomPriceRepository> repoProvider) {
        return new SplitOrderPresenter_Factory(contextProvider, rxBusProvider, wsProvider, dbAdapterProvider, repoProvider);
    }

    /**
     * No repo is set here; callers that need it add it with injectRepo.
     */
    public static SplitOrderPresenter newSplitOrderPresenter(Context context, RxBus rxBus,
            InterfaceWS ws, DBAdapter dbAdapter) {
        return new SplitOrderPresenter(context, rxBus, ws, dbAdapter);
    }
}

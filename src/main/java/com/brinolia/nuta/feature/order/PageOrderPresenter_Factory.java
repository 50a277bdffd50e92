/*
 * Builds PageOrderPresenter objects by passing Context, InterfaceWS and DBAdapter to the
 * constructor and then setting the repository field with
 * PageOrderPresenter_MembersInjector.injectRepository. Every get call fetches one value from each
 * of the four providers and constructs a new presenter.
 */
package com.brinolia.nuta.feature.order;

import android.content.Context;

import com.brinolia.nuta.base.DBAdapter;
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository;
import com.brinolia.nuta.network.InterfaceWS;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PageOrderPresenter_Factory implements Factory<PageOrderPresenter> {
    private final Provider<Context> contextProvider;

    private final Provider<DBAdapter> dbAdapterProvider;

    private final Provider<CustomPriceRepository> repositoryProvider;

    private final Provider<InterfaceWS> wsProvider;

    /**
     * Parameter order is context, ws, dbAdapter, repository, which differs from the field
     * declaration order; create forwards in this same order, so the two must change together.
     */
    public PageOrderPresenter_Factory(Provider<Context> contextProvider,
            Provider<InterfaceWS> wsProvider, Provider<DBAdapter> dbAdapterProvider,
            Provider<CustomPriceRepository> repositoryProvider) {
        this.contextProvider = contextProvider;
        this.wsProvider = wsProvider;
        this.dbAdapterProvider = dbAdapterProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public PageOrderPresenter get() {
        // The CustomPriceRepository arrives only after construction, so the presenter's
        // constructor sees repository unset by this factory.
        PageOrderPresenter instance = newPageOrderPresenter(contextProvider.get(), wsProvider.get(), dbAdapterProvider.get());
        PageOrderPresenter_MembersInjector.injectRepository(instance, repositoryProvider.get());
        return instance;
    }

    public static Factory<PageOrderPresenter> create(Provider<Context> contextProvider,
            Provider<InterfaceWS> wsProvider, Provider<DBAdapter> dbAdapterProvider,
            Provider<CustomPriceRepository> repositoryProvider) {
        return new PageOrderPresenter_Factory(contextProvider, wsProvider, dbAdapterProvider, repositoryProvider);
    }

    /**
     * A presenter from here gets no repository; injectRepository supplies it when one is needed.
     */
    public static PageOrderPresenter newPageOrderPresenter(Context context, InterfaceWS ws,
            DBAdapter dbAdapter) {
        return new PageOrderPresenter(context, ws, dbAdapter);
    }
}

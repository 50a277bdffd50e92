/*
 * Fills three fields of an existing PageOrderFragment, an EskalasiUserPresenter, a
 * PageOrderPresenter and an RxBus, each from its own Provider. injectMembers sets them in that
 * fixed order with one provider call each, through static setters that can also be called one at a
 * time.
 */
package com.brinolia.nuta.feature.order;

import com.brinolia.nuta.base.RxBus;
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PageOrderFragment_MembersInjector implements MembersInjector<PageOrderFragment> {
    private final Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider;

    private final Provider<PageOrderPresenter> pageOrderPresenterProvider;

    private final Provider<RxBus> rxBusProvider;

    public PageOrderFragment_MembersInjector(Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider,
            Provider<PageOrderPresenter> pageOrderPresenterProvider,
            Provider<RxBus> rxBusProvider) {
        this.eskalsiUserPresenterProvider = eskalsiUserPresenterProvider;
        this.pageOrderPresenterProvider = pageOrderPresenterProvider;
        this.rxBusProvider = rxBusProvider;
    }

    public static MembersInjector<PageOrderFragment> create(
            Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider,
            Provider<PageOrderPresenter> pageOrderPresenterProvider,
            Provider<RxBus> rxBusProvider) {
        return new PageOrderFragment_MembersInjector(eskalsiUserPresenterProvider, pageOrderPresenterProvider, rxBusProvider);
    }

    @Override
    public void injectMembers(PageOrderFragment instance) {
        // The order of these three calls matters only if a provider throws: fields assigned before
        // the failing call stay set, the rest keep their old values.
        injectEskalsiUserPresenter(instance, eskalsiUserPresenterProvider.get());
        injectPageOrderPresenter(instance, pageOrderPresenterProvider.get());
        injectRxBus(instance, rxBusProvider.get());
    }

    public static void injectEskalsiUserPresenter(PageOrderFragment instance,
            EskalasiUserPresenter eskalsiUserPresenter) {
        instance.eskalsiUserPresenter = eskalsiUserPresenter;
    }

    public static void injectPageOrderPresenter(PageOrderFragment instance,
            PageOrderPresenter pageOrderPresenter) {
        instance.pageOrderPresenter = pageOrderPresenter;
    }

    public static void injectRxBus(PageOrderFragment instance, RxBus rxBus) {
        // Stores the bus as given; it is the same object as elsewhere only if the provider returns
        // a shared instance.
        instance.rxBus = rxBus;
    }
}

/*
 * Fills two fields of an existing SplitOrderActivity, a Gson instance and a SplitOrderPresenter,
 * each from its own Provider. injectMembers sets gson first and the presenter second, with one
 * provider call each, through static setters that can also be used one at a time.
 */
package com.brinolia.nuta.feature.order;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplitOrderActivity_MembersInjector implements MembersInjector<SplitOrderActivity> {
    private final Provider<Gson> gsonProvider;

    private final Provider<SplitOrderPresenter> splitOrderPresenterProvider;

    public SplitOrderActivity_MembersInjector(Provider<Gson> gsonProvider,
            Provider<SplitOrderPresenter> splitOrderPresenterProvider) {
        this.gsonProvider = gsonProvider;
        this.splitOrderPresenterProvider = splitOrderPresenterProvider;
    }

    public static MembersInjector<SplitOrderActivity> create(Provider<Gson> gsonProvider,
            Provider<SplitOrderPresenter> splitOrderPresenterProvider) {
        return new SplitOrderActivity_MembersInjector(gsonProvider, splitOrderPresenterProvider);
    }

    @Override
    public void injectMembers(SplitOrderActivity instance) {
        // If the presenter provider throws, gson has already been assigned, leaving the activity
        // half injected.
        injectGson(instance, gsonProvider.get());
        injectSplitOrderPresenter(instance, splitOrderPresenterProvider.get());
    }

    public static void injectGson(SplitOrderActivity instance, Gson gson) {
        // Stores the Gson object as given; its configuration comes entirely from the provider.
        instance.gson = gson;
    }

    public static void injectSplitOrderPresenter(SplitOrderActivity instance,
            SplitOrderPresenter splitOrderPresenter) {
        // Replaces any presenter the activity already held.
        instance.splitOrderPresenter = splitOrderPresenter;
    }
}

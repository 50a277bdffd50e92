/*
 * Assigns a NotificationPresenter, taken from a Provider, to the notificationPresenter field of an
 * existing NotificationFragment. The constructor and create only keep the provider; nothing is
 * fetched until injectMembers, which requests one presenter per call and hands it to the static
 * setter.
 */
package com.brinolia.nuta.feature.notifikasi;

import com.brinolia.nuta.dialog.NotificationPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationFragment_MembersInjector implements MembersInjector<NotificationFragment> {
    private final Provider<NotificationPresenter> notificationPresenterProvider;

    public NotificationFragment_MembersInjector(Provider<NotificationPresenter> notificationPresenterProvider) {
        this.notificationPresenterProvider = notificationPresenterProvider;
    }

    public static MembersInjector<NotificationFragment> create(Provider<NotificationPresenter> notificationPresenterProvider) {
        return new NotificationFragment_MembersInjector(notificationPresenterProvider);
    }

    @Override
    public void injectMembers(NotificationFragment instance) {
        // No null check is made here, so whatever the provider returns is stored as is.
        injectNotificationPresenter(instance, notificationPresenterProvider.get());
    }

    public static void injectNotificationPresenter(NotificationFragment instance, NotificationPresenter notificationPresenter) {
        instance.notificationPresenter = notificationPresenter;
    }
}

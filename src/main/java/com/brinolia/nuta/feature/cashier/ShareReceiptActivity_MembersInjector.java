/*
 * Puts a ShareReceiptPresenter into a ShareReceiptActivity after the activity is built.
 * injectMembers takes one presenter from the stored provider, and the static
 * injectShareStruckPresenter writes it into the activity's shareStruckPresenter field.
 */
package com.brinolia.nuta.feature.cashier;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareReceiptActivity_MembersInjector implements MembersInjector<ShareReceiptActivity> {
  private final Provider<ShareReceiptPresenter> shareStruckPresenterProvider;

  public ShareReceiptActivity_MembersInjector(
      Provider<ShareReceiptPresenter> shareStruckPresenterProvider) {
    this.shareStruckPresenterProvider = shareStruckPresenterProvider;
  }

  public static MembersInjector<ShareReceiptActivity> create(
      Provider<ShareReceiptPresenter> shareStruckPresenterProvider) {
    return new ShareReceiptActivity_MembersInjector(shareStruckPresenterProvider);
  }

  @Override
  public void injectMembers(ShareReceiptActivity instance) {
    // The provider is asked again on each injection, so repeated calls may assign different
    // presenters, depending on the binding.
    injectShareStruckPresenter(instance, shareStruckPresenterProvider.get());
  }

  public static void injectShareStruckPresenter(ShareReceiptActivity instance,
      ShareReceiptPresenter shareStruckPresenter) {
    instance.shareStruckPresenter = shareStruckPresenter;
  }
}

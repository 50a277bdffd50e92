/*
 * Sets the eskalsiUserPresenter field of an EskalasiDialog. The value comes from a Provider stored
 * at construction and goes through a static setter, which can also be called on its own.
 */
package com.brinolia.nuta.feature.eskalasidialog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EskalasiDialog_MembersInjector implements MembersInjector<EskalasiDialog> {
  private final Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider;

  public EskalasiDialog_MembersInjector(Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider) {
    this.eskalsiUserPresenterProvider = eskalsiUserPresenterProvider;
  }

  public static MembersInjector<EskalasiDialog> create(
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider) {
    return new EskalasiDialog_MembersInjector(eskalsiUserPresenterProvider);
  }

  @Override
  public void injectMembers(EskalasiDialog instance) {
    // get() runs on every call, so whether two dialogs share one presenter depends on how the
    // provider is bound.
    injectEskalsiUserPresenter(instance, eskalsiUserPresenterProvider.get());
  }

  public static void injectEskalsiUserPresenter(EskalasiDialog instance,
      EskalasiUserPresenter eskalsiUserPresenter) {
    instance.eskalsiUserPresenter = eskalsiUserPresenter;
  }
}

/*
 * Fills the two presenter fields of an EditTransactionDialog that already exists, by implementing
 * Dagger's MembersInjector. The constructor and create only store the providers. injectMembers
 * draws one value from each provider and hands it to a static setter. A caller that already holds
 * the values can use the setters alone, without building an injector.
 */
package com.brinolia.nuta.feature.history;

import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditTransactionDialog_MembersInjector implements MembersInjector<EditTransactionDialog> {
  private final Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider;

  private final Provider<EditTransactionPresenter> editTransactionPresenterProvider;

  public EditTransactionDialog_MembersInjector(
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider,
      Provider<EditTransactionPresenter> editTransactionPresenterProvider) {
    this.eskalsiUserPresenterProvider = eskalsiUserPresenterProvider;
    this.editTransactionPresenterProvider = editTransactionPresenterProvider;
  }

  public static MembersInjector<EditTransactionDialog> create(
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider,
      Provider<EditTransactionPresenter> editTransactionPresenterProvider) {
    return new EditTransactionDialog_MembersInjector(eskalsiUserPresenterProvider, editTransactionPresenterProvider);
  }

  /**
   * Draws from the EskalasiUserPresenter provider first and then from the EditTransactionPresenter
   * provider. If the first get() throws, neither field is assigned.
   */
  @Override
  public void injectMembers(EditTransactionDialog instance) {
    injectEskalsiUserPresenter(instance, eskalsiUserPresenterProvider.get());
    injectEditTransactionPresenter(instance, editTransactionPresenterProvider.get());
  }

  /**
   * Writes the field directly, so the dialog's eskalsiUserPresenter must be visible from this
   * package. Any value already there is overwritten.
   */
  public static void injectEskalsiUserPresenter(EditTransactionDialog instance,
      EskalasiUserPresenter eskalsiUserPresenter) {
    instance.eskalsiUserPresenter = eskalsiUserPresenter;
  }

  public static void injectEditTransactionPresenter(EditTransactionDialog instance,
      EditTransactionPresenter editTransactionPresenter) {
    instance.editTransactionPresenter = editTransactionPresenter;
  }
}

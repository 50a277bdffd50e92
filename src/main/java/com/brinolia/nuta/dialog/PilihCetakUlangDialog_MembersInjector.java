/*
 * Gives a PilihCetakUlangDialog its EskalasiUserPresenter, a type from the eskalasidialog feature
 * package, by reading a provider and writing the dialog's eskalsiUserPresenter field.
 */
package com.brinolia.nuta.dialog;

import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PilihCetakUlangDialog_MembersInjector
    implements MembersInjector<PilihCetakUlangDialog> {
  private final Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider;

  public PilihCetakUlangDialog_MembersInjector(
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider) {
    this.eskalsiUserPresenterProvider = eskalsiUserPresenterProvider;
  }

  public static MembersInjector<PilihCetakUlangDialog> create(
      Provider<EskalasiUserPresenter> eskalsiUserPresenterProvider) {
    return new PilihCetakUlangDialog_MembersInjector(eskalsiUserPresenterProvider);
  }

  /**
   * Looks up the provider once per call and routes the result through the static setter, so both
   * paths perform the same assignment.
   */
  @Override
  public void injectMembers(PilihCetakUlangDialog instance) {
    injectEskalsiUserPresenter(instance, eskalsiUserPresenterProvider.get());
  }

  /**
   * The field name eskalsiUserPresenter must match the dialog's declared field exactly, because
   * the assignment refers to it by name.
   */
  public static void injectEskalsiUserPresenter(PilihCetakUlangDialog instance,
      EskalasiUserPresenter eskalsiUserPresenter) {
    instance.eskalsiUserPresenter = eskalsiUserPresenter;
  }
}

/*
 * Fills the rxBus field of an already constructed BottomSheetNoteFragment. injectMembers asks the
 * stored provider for an RxBus and passes it to the static injectRxBus, which can also be called
 * directly with a bus already in hand.
 */
package com.brinolia.nuta.feature.cashierphone;

import com.brinolia.nuta.base.RxBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BottomSheetNoteFragment_MembersInjector
    implements MembersInjector<BottomSheetNoteFragment> {
  private final Provider<RxBus> rxBusProvider;

  public BottomSheetNoteFragment_MembersInjector(Provider<RxBus> rxBusProvider) {
    this.rxBusProvider = rxBusProvider;
  }

  public static MembersInjector<BottomSheetNoteFragment> create(Provider<RxBus> rxBusProvider) {
    return new BottomSheetNoteFragment_MembersInjector(rxBusProvider);
  }

  @Override
  public void injectMembers(BottomSheetNoteFragment instance) {
    injectRxBus(instance, rxBusProvider.get());
  }

  public static void injectRxBus(BottomSheetNoteFragment instance, RxBus rxBus) {
    // The field is assigned directly, so rxBus must not be private in the fragment.
    instance.rxBus = rxBus;
  }
}

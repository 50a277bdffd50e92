/*
 * Discards every String passed in; a single instance with no state or effects.
 */
package com.lorsaria.sdk.uikit.internal.view

private object SnapSavedCardStringNoOp : Function1<String, Unit> {
  override fun invoke(it: String) {}
}

/*
 * Ignores every Boolean it receives: a stateless singleton handler with no side effects.
 */
package com.lorsaria.sdk.uikit.internal.view

private object SnapSavedCardBooleanNoOp13 : Function1<Boolean, Unit> {
  override fun invoke(it: Boolean) {}
}

/*
 * Immutable event holding one success flag, set at construction and read through isSuccess.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class UnlockEvent extends BaseEventMsg {
   private final boolean isSuccess;

   public UnlockEvent(boolean isSuccess) {
      this.isSuccess = isSuccess;
   }

   public final boolean isSuccess() {
      return this.isSuccess;
   }
}

/*
 * Immutable event carrying one int type code, fixed at construction and read through getType.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class ForgetManagerPsdEvent extends BaseEventMsg {
   private final int type;

   public ForgetManagerPsdEvent(int type) {
      this.type = type;
   }

   public final int getType() {
      return this.type;
   }
}

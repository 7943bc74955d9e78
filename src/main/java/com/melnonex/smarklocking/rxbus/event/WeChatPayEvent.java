/*
 * Mutable event holding an error string and a pay code, both null until their setters are called.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class WeChatPayEvent extends BaseEventMsg {
   private String errStr;
   /**
    * Boxed Integer rather than int, so an unset code reads as null, and unboxing it then throws.
    */
   private Integer payCode;

   public final String getErrStr() {
      return this.errStr;
   }

   public final Integer getPayCode() {
      return this.payCode;
   }

   public final void setErrStr(String errStr) {
      this.errStr = errStr;
   }

   public final void setPayCode(Integer payCode) {
      this.payCode = payCode;
   }
}

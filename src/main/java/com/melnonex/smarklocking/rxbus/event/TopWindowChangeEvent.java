/*
 * Immutable event pairing a package name with a class name, both set once in the constructor and
 * never changed.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class TopWindowChangeEvent extends BaseEventMsg {
   private final String className;
   private final String packageName;

   /**
    * Argument order is package name first, then class name.
    */
   public TopWindowChangeEvent(String packageName, String className) {
      this.packageName = packageName;
      this.className = className;
   }

   public final String getClassName() {
      return this.className;
   }

   public final String getPackageName() {
      return this.packageName;
   }
}

/*
 * Immutable event carrying a package name fixed at construction; the constructor accepts a null
 * name without a check.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class InstallAPPEvent extends BaseEventMsg {
   private final String packageName;

   public InstallAPPEvent(String packageName) {
      super();
      this.packageName = packageName;
   }

   public final String getPackageName() {
      return this.packageName;
   }
}

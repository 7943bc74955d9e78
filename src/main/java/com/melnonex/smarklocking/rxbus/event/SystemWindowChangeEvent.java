/*
 * Mutable event holding a package name and a class name. Unlike TopWindowChangeEvent, its fields
 * can be changed after construction through setters.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class SystemWindowChangeEvent extends BaseEventMsg {
   private String className;
   private String packageName;

   /**
    * Takes the package name first and the class name second, the reverse of the order in which the
    * fields are declared.
    */
   public SystemWindowChangeEvent(String packageName, String className) {
      this.packageName = packageName;
      this.className = className;
   }

   public final String getClassName() {
      return this.className;
   }

   public final String getPackageName() {
      return this.packageName;
   }

   public final void setClassName(String className) {
      this.className = className;
   }

   public final void setPackageName(String packageName) {
      this.packageName = packageName;
   }
}

/*
 * Mutable event with one version name string that stays null until setVersionName is called; no
 * constructor argument sets it.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class VersionUpdateEvent extends BaseEventMsg {
   private String versionName;

   public final String getVersionName() {
      return this.versionName;
   }

   public final void setVersionName(String versionName) {
      this.versionName = versionName;
   }
}

/*
 * Marker event without fields, where only its type carries meaning.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class UnlockTimerEvent extends BaseEventMsg {
}

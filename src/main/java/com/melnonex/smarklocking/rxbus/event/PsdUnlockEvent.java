/*
 * Payload-free event message that receivers can tell apart only by its class.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class PsdUnlockEvent extends BaseEventMsg {
}

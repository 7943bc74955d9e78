/*
 * Payload-free event distinct from PsdUnlockEvent; both are final, so neither is a subtype of the
 * other.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class PsdUnlockMainEvent extends BaseEventMsg {
}

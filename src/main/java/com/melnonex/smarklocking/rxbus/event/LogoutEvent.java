/*
 * Event with no payload, where its class alone is the signal.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class LogoutEvent extends BaseEventMsg {
}

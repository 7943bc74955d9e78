/*
 * Event with no fields, where creating and sending an instance is the whole message.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class SwitchControlTabEvent extends BaseEventMsg {
}

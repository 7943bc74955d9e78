/*
 * Payload-free event kept separate from LogoutEvent, so handlers can tell the two apart by type.
 */
package com.melnonex.smarklocking.rxbus.event;

public final class ReqLogoutEvent extends BaseEventMsg {
}

/*
 * Empty base type with no fields, extended by each event message class here.
 */
package com.melnonex.smarklocking.rxbus.event;

public class BaseEventMsg {
}

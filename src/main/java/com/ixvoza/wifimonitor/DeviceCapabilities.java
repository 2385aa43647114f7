/*
 * Declares a type with no members; nothing in it holds state.
 */
package com.ixvoza.wifimonitor;

public class DeviceCapabilities {
}

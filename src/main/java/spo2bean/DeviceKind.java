/*
 * Single-constant enum taken by Spo2Sdk.setDeviceType, which ignores it.
 */
package spo2bean;

/**
 * Device kinds a connection can be set to before connect.
 */
public enum DeviceKind {
    CMSBleStandardDevice
}

/*
 * Holds Bluetooth LE identifiers: the write, notify and read characteristics come from private
 * text through getters, and public constants give standard services, a vendor service with two
 * characteristics and a descriptor. Each getter parses its text on every call and returns a new
 * but equal UUID, so compare the results with equals rather than ==.
 */
package com.valberia.sp.code.factory;

import java.util.UUID;

/**
 * Ble uuid
 *
 */
public class BleUuids {
    private static final String writeUuidText = "0000ff02-0000-1000-8000-00805f9b34fb";
    private static final String notifyUuidText = "0000ff12-0000-1000-8000-00805f9b34fb";
    private static final String readUuidText = "0000ff01-0000-1000-8000-00805f9b34fb";

    // Standard Bluetooth Service UUIDs
    public static final UUID GENERIC_ACCESS_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    /**
     * Standard 16-bit 0x1801 service written in the Bluetooth base UUID form.
     */
    public static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID VENDOR_SERVICE_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");

    // Characteristic UUIDs for vendor service
    public static final UUID VENDOR_CHAR_8841 = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID VENDOR_CHAR_1E4D = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

    // Descriptor UUID
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static UUID getWriteUuid() {
        return UUID.fromString(writeUuidText);
    }

    public static UUID getNotifyUuid() {
        return UUID.fromString(notifyUuidText);
    }

    public static UUID getReadUuid() {
        return UUID.fromString(readUuidText);
    }

    /**
     * Mutable and shared across the process; it starts empty, and nothing in this class writes to
     * it.
     */
    public static String cachedAddress = "";
}

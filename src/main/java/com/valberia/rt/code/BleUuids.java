package com.valberia.rt.code;

import java.util.UUID;

/**
 * Holds BLE service and characteristic UUIDs and their string representations.
 * <p>
 * UUID cannot be created as a compile-time constant, so both the string
 * representations and the UUIDs are defined here.
 * <p>
 * 无法使用常量定义UUID，因此这里同时存放字符串常量与UUID常量
 */
public class BleUuids {
    /**
     * Peripheral address
     * 周边地址
     */
    public static String deviceAddress = "";

    /**
     * These use the Bluetooth base UUID form, with the 16-bit short IDs ff01, ff02 and ff12 filled
     * in. They are kept as strings so they can be used wherever a String is expected.
     */
    public static final String ff01UuidString = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static final String ff02UuidString = "0000ff02-0000-1000-8000-00805f9b34fb";
    public static final String ff12UuidString = "0000ff12-0000-1000-8000-00805f9b34fb";

    /**
     * Generic access service
     * 通用访问服务
     */
    public static final UUID GENERIC_ACCESS_SERVICE_UUID = UUID
            .fromString("00001800-0000-1000-8000-00805f9b34fb");
    /**
     * Generic attribute service
     * <p>
     * 通用属性服务
     */
    public static final UUID GENERIC_ATTRIBUTE_SERVICE_UUID = UUID
            .fromString("00001801-0000-1000-8000-00805f9b34fb");
    /**
     * Device information service
     * <p>
     * 设备信息服务
     */
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID
            .fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * Custom service UUID
     * <p>
     * 自定义服务UUID
     */
    public static final UUID CUSTOM_SERVICE_UUID = UUID
            .fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    /**
     * Characteristic to which data is written to the device
     * 向设备写入数据的特征
     */
    public static final UUID CUSTOM_WRITE_CHAR_UUID = UUID
            .fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    /**
     * Characteristic to which notifications come from the device
     * <p>
     * 通知来自设备的特征
     */
    public static final UUID CUSTOM_NOTIFY_CHAR_UUID = UUID
            .fromString("49535343-1e4d-4bd9-ba61-23c647249616");

    /**
     * Client characteristic configuration descriptor. Used to subscribe to
     * notifications and indications.
     * <p>
     * 客户端特征配置描述符。用于订阅通知。
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * @return UUID of the ff02 characteristic
     */
    public static UUID getFf02CharacteristicUuid() {
        // Each call parses the string again and returns a new UUID object, so compare results with
        // equals(), not ==.
        return UUID.fromString(ff02UuidString);
    }

    public static UUID getFf12CharacteristicUuid() {
        return UUID.fromString(ff12UuidString);
    }

    public static UUID getFf01CharacteristicUuid() {
        return UUID.fromString(ff01UuidString);
    }

}

/*
 * Collects the Bluetooth LE identifiers the app uses: three standard GATT services, a custom UART
 * service with its TX and RX characteristics, and the client characteristic configuration
 * descriptor. Three getters supply write, notify and read characteristic UUIDs from a separate
 * 0000ffxx range.
 */
package app.device2;

import java.util.UUID;

public class BleUuids {
    // 标准 GATT Service UUIDs
    public static final UUID genericAccessService = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID genericAttributeService = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceInformationService = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    // 自定义 UART 服务
    public static final UUID uartService = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID uartTxCharacteristic = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID uartRxCharacteristic = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

    // 描述符 UUID（用于开启或关闭 notify）
    public static final UUID clientConfigDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Unlike the fields, each getter parses its string again on every call, so it returns a new
     * but equal UUID; compare results with equals.
     */
    public static UUID getWriteCharacteristicUuid() {
        return UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    }

    public static UUID getNotifyCharacteristicUuid() {
        return UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    }

    public static UUID getReadCharacteristicUuid() {
        return UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    }

}

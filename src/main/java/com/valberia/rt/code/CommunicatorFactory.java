package com.valberia.rt.code;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Singleton factory responsible for creating {@link Communicator}
 * instances for the supported devices.
 * <p>
 * 单例工厂负责为支持的设备创建{@link Communicator}实例。
 */
public class CommunicatorFactory {

    public CommunicatorFactory() {
    }

    /**
     * The marker argument is never read. The holder passes null here.
     */
    public CommunicatorFactory(ConstructorMarker marker) {
        this();
    }

    /**
     * Retrieves the singleton instance of the factory.
     *
     * @return factory instance
     */
    //holder类的getInstance()方法被调用时才会去真正创建instance对象
    public static CommunicatorFactory getInstance() {
        // The holder class is initialised by the JVM on first use, so the instance is created
        // lazily and only once.
        return ConnectionFactoryHolder.getInstance();
    }

    /**
     * Creates a {@link DeviceConnectionImpl} for the given BLE device.
     * <p>
     * 为给定的BLE设备创建{@link DeviceConnectionImpl}。
     *
     * @param context       Android context
     * @param blueDev       bluetooth device descriptor 蓝牙设备描述符
     * @param deviceHandler device protocol handler
     * @return created connection instance, or null for non-BLE devices 创建的连接实例
     */
    public Communicator createCommunicator(Context context,
                                         BluetoothDevice blueDev, Device deviceHandler) {
        // Only LE devices get a connection. Classic, dual-mode and unknown types return null, so
        // callers must check the result. blueDev must not be null.
        switch (blueDev.getType()) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return null;
            case BluetoothDevice.DEVICE_TYPE_LE:
                return new DeviceConnectionImpl(context, blueDev,deviceHandler);
        }

        return null;
    }

    private static class ConnectionFactoryHolder {
        /**
         * This is the single shared factory instance used by getInstance().
         */
        private static final CommunicatorFactory instance =
                new CommunicatorFactory(null);

        /**
         * Retrieves the singleton instance of the factory.
         *
         * @return factory instance
         * 检索工厂的单例实例。
         */
        public static CommunicatorFactory getInstance() {
            return instance;
        }
    }
}

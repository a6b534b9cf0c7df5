package com.valberia.rt.code;

import com.valberia.rt.code.bean.DeviceType;

/**
 * Singleton factory responsible for creating {@link Device}
 * instances for the supported devices.
 * <p>
 * 单例工厂负责为支持的设备创建{@link Device}实例。
 */
public class DeviceFactory {

    /**
     * 构造函数
     */
    public DeviceFactory() {
    }

    /**
     * Retrieves the singleton instance of the factory.
     *
     * @return factory instance
     * 检索工厂的单例实例。
     */
    public static DeviceFactory getInstance() {
        return ProtocolFactoryHolder.getInstance();
    }

    /**
     * Creates a {@link Device} for the given device model.
     *
     * @param model target device model
     * @return created {@link Device} instance
     * <p>
     * 为给定的设备型号创建一个{@link Device}。
     * 创建的{@link Device}实例
     */
    public Device createDevice(DeviceType model) {
        // A null model returns null, the same as an unsupported model. RT10 is the only model that
        // yields a Device.
        if (null == model) return null;

        switch (model) {
            case RT10:
                // A new controller is created on every call. It is not shared.
                return new TrainingController();

            default:
                return null;
        }
    }

    private static class ProtocolFactoryHolder {
        /**
         * This is created when the holder is first loaded, which happens on the first
         * getInstance() call.
         */
        private static final DeviceFactory instance =
                new DeviceFactory();

        /**
         * Retrieves the singleton instance of the factory.
         *
         * @return factory instance
         * 检索工厂的单例实例。
         */
        public static DeviceFactory getInstance() {
            return instance;
        }
    }

}

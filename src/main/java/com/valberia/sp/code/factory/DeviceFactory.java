/*
 * Singleton that maps a DeviceType to a new ValberiaDevice subclass instance on every call, so two
 * calls with the same type give two separate devices.
 */
package com.valberia.sp.code.factory;

import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.protocol.Sp70BexpDevice;
import com.valberia.sp.code.protocol.Sp70bDevice;
import com.valberia.sp.code.protocol.Sp80bDevice;
import com.valberia.sp.code.protocol.Sp80bExpDevice;
import com.valberia.sp.code.protocol.SpirometryResultBuilder;

/**
 * 产品工厂，根据分类进行选择
 *
 */
public class DeviceFactory {
    private DeviceFactory() {
    }

    private static class Holder {
        private static final DeviceFactory instance = new DeviceFactory();
    }

    public static DeviceFactory getInstance() {
        return Holder.instance;
    }

    public ValberiaDevice createDevice(DeviceType type) {
        // Checked before the switch because switching on a null enum throws NullPointerException.
        if (type == null) {
            return null;
        }
        ValberiaDevice result = null;
        switch (type) {
            case SP70BEXP -> result = new Sp70BexpDevice();
            case SP80BEXP -> result = new Sp80bExpDevice();
            case SP70B -> result = new Sp70bDevice();
            case SP80B -> result = new Sp80bDevice();
            // SP10 is handled by SpirometryResultBuilder; because result is typed ValberiaDevice,
            // that class must extend it.
            case SP10 -> result = new SpirometryResultBuilder();
            // Any enum constant not listed above leaves result null, so callers must check the
            // return value.
            default -> {
                // Unknown device type, return null
            }
        }
        return result;
    }
}

/*
 * Singleton, built on the first getInstance call through the holder class, that picks a transport
 * for a Bluetooth device.
 */
package com.valberia.sp.code.factory;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.valberia.sp.code.base.CommunicationManager;
import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.connect.BleConnection;

/**
 * 通信管理工厂
 *
 */
public class CommunicationFactory {

    private static class Holder {
        private static final CommunicationFactory instance = new CommunicationFactory();
    }

    private CommunicationFactory() {
    }

    public static CommunicationFactory getInstance() {
        return Holder.instance;
    }

    public CommunicationManager createCommunication(Context context, BluetoothDevice device, ValberiaDevice valberiaDevice) {
        // Only LE-type devices get a BleConnection; classic, dual-mode and unknown types return
        // null, which callers must check; a null device throws NullPointerException.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            return new BleConnection(context, device, valberiaDevice);
        }
        return null;
    }
}

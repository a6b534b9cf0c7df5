/*
 * Offers one shared factory that maps a device model to the data parser for that model.
 */
package app.device2;

import app.device.data.DeviceModel;
import device.DeviceBase;
import device.parser.DeviceDataParser;

public class ProtocolFactory {
    private ProtocolFactory() {
    }

    private static class ProtocolFactoryHolder {
        private static final ProtocolFactory INSTANCE = new ProtocolFactory();
    }

    public static ProtocolFactory getInstance() {
        return ProtocolFactoryHolder.INSTANCE;
    }

    public DeviceBase createProtocol(DeviceModel type) {
        if (type == null) {
            return null;
        }
        // Only SP90 is mapped, and each call creates a new DeviceDataParser. A null model or any
        // other model gives null, so callers must check the result.
        switch (type) {
            case SP90:
                return new DeviceDataParser();
            default:
                return null;
        }
    }
}

package com.valberia.sp.code.protocol;

/**
 * Four operations: fetch data, handle received bytes, send bytes, cancel.
 */
public interface SpirometerProtocol {
    void getData();

    void handleData(byte[] data);

    void sendBytes(byte[] data);

    void cancel();
}

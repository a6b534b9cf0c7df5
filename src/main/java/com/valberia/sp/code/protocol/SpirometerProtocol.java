package com.valberia.sp.code.protocol;

/**
 * Four operations: start a record read, handle a predicted-value packet, add a record packet,
 * send the stored user params.
 */
public interface SpirometerProtocol {
    void getData();

    void handlePredictedValues(byte[] data);

    void addRecord(byte[] data);

    void sendUserParams();
}

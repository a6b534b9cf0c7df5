/*
 * Immutable holder for one live SpO2 frame as FrameParser.parseSpo2 builds it: status is 0 or 1,
 * spo2 0 to 127, heartRate 0 to 255 and pi 0 to 16383.
 */
package model;

/**
 * One live SpO2 frame: status flag, SpO2, pulse rate and PI.
 */
public class Spo2Data {
    private int status;
    private int spo2;
    private int heartRate;
    private int pi;

    public Spo2Data(int status, int spo2, int heartRate, int pi) {
        this.status = status;
        this.spo2 = spo2;
        this.heartRate = heartRate;
        this.pi = pi;
    }

    public int getStatus() {
        return status;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getPi() {
        return pi;
    }
}

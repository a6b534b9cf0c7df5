/*
 * Mutable holder filled by FrameParser.parsePointSpO2 from an E1 frame; spO2 comes from one 7-bit
 * byte (0 to 127) and pulse from two 7-bit groups (0 to 16383).
 */
package spo2bean;

/**
 * One stored spot reading: its time as "yyyy-MM-dd HH:mm:ss", SpO2 and pulse rate.
 */
public class PointSpO2Data {
    private String time;
    private int spO2;
    private int pulse;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSpO2() {
        return spO2;
    }

    public void setSpO2(int spO2) {
        this.spO2 = spO2;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }
}

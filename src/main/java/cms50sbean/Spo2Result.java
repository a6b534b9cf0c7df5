/*
 * Mutable record of one stored reading, with plain accessors and no checks. Fields stay null or 0
 * until they are set.
 */
package cms50sbean;

/**
 * One stored record: Cms50Device sets it, the plugin reads it. The wave samples (D2 frames) are
 * the SpO2 values, the pulse samples (D3 frames) the pulse rates.
 */
public class Spo2Result {
    private String deviceSerial;
    private int dataLength;
    private String time;
    private int[] pulse;
    private int[] spO2;

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    // "yyyy-MM-dd HH:mm:ss", null when the device holds no record
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the stored array itself, not a copy. Changes a caller makes to it show in the
     * record.
     */
    public int[] getPulse() {
        return pulse;
    }

    public void setPulse(int[] pulse) {
        this.pulse = pulse;
    }

    public int[] getSpO2() {
        return spO2;
    }

    /**
     * Stores the array reference as passed, with no length check against dataLength.
     */
    public void setSpO2(int[] spO2) {
        this.spO2 = spO2;
    }
}

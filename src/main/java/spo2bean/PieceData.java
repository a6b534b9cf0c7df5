/*
 * Mutable holder for one continuous record, filled through setters and handed whole to
 * onEachPieceDataResult. pulse and spO2 are parallel arrays, with index i holding the i-th sample
 * of each; dataLength is stored on its own rather than taken from their lengths.
 */
package spo2bean;

/**
 * One continuous record: its start time, dataLength samples of pulse rate and SpO2, the PI flag
 * (PI present when 1) and the count the session hands on.
 */
public class PieceData {
    /**
     * Null until setTime is called.
     */
    private String time;
    private int dataLength;
    /**
     * Null until setPulse; like spO2, the array is kept as passed, not copied.
     */
    private int[] pulse;
    private int[] spO2;
    private int piFlag;
    /**
     * Meaningful only when piFlag is 1; otherwise treat it as absent, whatever it holds.
     */
    private int pi;
    private int count;
    private int dataTypeCode;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    // As in the CMS50S record: the D3 frames (7-bit values) are the pulse rate, the D2 frames
    // the SpO2.
    public int[] getPulse() {
        return pulse;
    }

    public void setPulse(int[] pulse) {
        this.pulse = pulse;
    }

    public int[] getSpO2() {
        return spO2;
    }

    public void setSpO2(int[] spO2) {
        this.spO2 = spO2;
    }

    public int getPiFlag() {
        return piFlag;
    }

    public void setPiFlag(int piFlag) {
        this.piFlag = piFlag;
    }

    public int getPi() {
        return pi;
    }

    public void setPi(int pi) {
        this.pi = pi;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDataTypeCode(int dataTypeCode) {
        this.dataTypeCode = dataTypeCode;
    }
}

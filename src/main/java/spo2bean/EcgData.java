/*
 * Holds one stored ECG record. The header fields arrive once through the constructor, in the order
 * FrameParser.parseEcgResult reads them; only count, sequence and data change later, through
 * setters.
 */
package spo2bean;

/**
 * One stored ECG record: its start time, heart rate and result code from the record header,
 * dataLength samples in data, its number (sequence) and the number of records read (count).
 */
public class EcgData {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int dataLength;
    private int heartRate;
    // The header carries the result as a code; no text for it is in the code, so both languages
    // get the code.
    private int result;
    /**
     * Not filled by the constructor; it stays 0 until setCount.
     */
    private int count;
    private int sequence;
    /**
     * Null until setData; the array is kept as passed, so the caller's later writes to it show
     * here.
     */
    private int[] data;

    public EcgData(int year, int month, int day, int hour, int minute, int second, int dataLength,
                   int heartRate, int result) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.dataLength = dataLength;
        this.heartRate = heartRate;
        this.result = result;
    }

    /**
     * Reports the header's sample count, not data.length, so it answers before setData and does
     * not follow the array.
     */
    public int size() {
        return dataLength;
    }

    public int getDataLength() {
        return dataLength;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getChineseResult() {
        return result;
    }

    public int getEnglishResult() {
        return result;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int[] getData() {
        return data;
    }

    public void setData(int[] data) {
        this.data = data;
    }
}

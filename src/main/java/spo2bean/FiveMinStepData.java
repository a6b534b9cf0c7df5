/*
 * Mutable holder for one day's five-minute records, filled through setters. data alternates
 * calorie and step values, so pair k sits at data[2k] and data[2k + 1], and a full record needs 2
 * × dataLength entries. dataLength is set on its own, and nothing here ties it to data.length.
 */
package spo2bean;

/**
 * One day's five-minute records: data holds calorie and step values in turn, dataLength pairs.
 */
public class FiveMinStepData {
    private int year;
    private int month;
    private int day;
    private int dataLength;
    private short[] data;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public short[] getData() {
        return data;
    }

    public void setData(short[] data) {
        this.data = data;
    }
}

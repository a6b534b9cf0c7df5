/*
 * Mutable holder filled field by field by FrameParser.parseDaySteps from an E2 frame. The year
 * already has 2000 added, and step and calorie each come from three 7-bit groups, so they stay
 * within 0 to 2097151.
 */
package spo2bean;

/**
 * The steps and calories of one day.
 */
public class DayStepData {
    private int year;
    private int month;
    private int day;
    private int step;
    private int calorie;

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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }
}

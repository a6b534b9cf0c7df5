/*
 * Serializable summary of one measurement: the date and time as separate year-to-second ints, the
 * subject's sex, age, height and weight, coded standard, smoke and drug values, and a user id
 * string. Session records hold one as their summary. Setters store ints as given, so ranges such
 * as month 1 to 12 are left to the caller.
 */
package app.device.data;

import java.io.Serializable;

public class MeasureResult implements Serializable {

	private int value1 = 0;
	private int value2 = 0;
	/**
	 * Year is read from value2, and each later date, subject and code field follows one number
	 * higher, up to drug in value14.
	 */
	public int getYear() { return value2; }
	private int value3 = 0;
	public int getMonth() { return value3; }
	private int value4 = 0;
	public int getDay() { return value4; }
	private int value5 = 0;
	public int getHour() { return value5; }
	private int value6 = 0;
	public int getMinute() { return value6; }
	private int value7 = 0;
	public int getSecond() { return value7; }
	private int value8 = 0;
	/**
	 * Sex, standard, smoke and drug are bare ints whose codes this class neither interprets nor
	 * checks.
	 */
	public int getSex() { return value8; }
	private int value9 = 0;
	public int getAge() { return value9; }
	private int value10 = 0;
	public int getHeight() { return value10; }
	private int value11 = 0;
	public int getWeight() { return value11; }
	private int value12 = 0;
	public int getStandard() { return value12; }
	private int value13 = 0;
	public int getSmoke() { return value13; }
	private int value14 = 0;
	public int getDrug() { return value14; }
	/**
	 * text starts as an empty string rather than null, but setUserId stores whatever it is given,
	 * null included.
	 */
	private String text = "";
	public String getUserId() { return text; }

	/**
	 * Each setter writes the field its getter reads, so setDay(5) followed by getDay() returns 5.
	 */
	public void setYear(int value){ this.value2 = value; }
	public void setMonth(int value){ this.value3 = value; }
	public void setDay(int value){ this.value4 = value; }
	public void setHour(int value){ this.value5 = value; }
	public void setMinute(int value){ this.value6 = value; }
	public void setSecond(int value){ this.value7 = value; }
	public void setSex(int value){ this.value8 = value; }
	public void setAge(int value){ this.value9 = value; }
	public void setHeight(int value){ this.value10 = value; }
	public void setWeight(int value){ this.value11 = value; }
	public void setStandard(int value){ this.value12 = value; }
	public void setSmoke(int value){ this.value13 = value; }
	public void setDrug(int value){ this.value14 = value; }
	public void setUserId(String value){ this.text = value; }
}

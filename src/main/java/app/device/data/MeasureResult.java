package app.device.data;

import java.io.Serializable;

/**
 * Integer summary of a session; it implements Serializable directly rather than through
 * BaseRecord, so it carries no flags.
 */
public class MeasureResult implements Serializable {

	private int value1 = 0;
	private int year = 0;
	public int getYear() { return year; }
	private int month = 0;
	public int getMonth() { return month; }
	private int day = 0;
	public int getDay() { return day; }
	private int hour = 0;
	public int getHour() { return hour; }
	private int minute = 0;
	public int getMinute() { return minute; }
	private int second = 0;
	public int getSecond() { return second; }
	private int sex = 0;
	public int getSex() { return sex; }
	private int age = 0;
	public int getAge() { return age; }
	private int height = 0;
	public int getHeight() { return height; }
	private int weight = 0;
	public int getWeight() { return weight; }
	private int standard = 0;
	public int getStandard() { return standard; }
	private int smoke = 0;
	public int getSmoke() { return smoke; }
	private int drug = 0;
	public int getDrug() { return drug; }
	/**
	 * userId starts as an empty string rather than null, but setUserId stores whatever it is given,
	 * null included.
	 */
	private String userId = "";
	public String getUserId() { return userId; }

	/**
	 * Setters overwrite without validation, so negative values are stored as passed.
	 */
	public void setYear(int value){ this.year = value; }
	public void setMonth(int value){ this.month = value; }
	public void setDay(int value){ this.day = value; }
	public void setHour(int value){ this.hour = value; }
	public void setMinute(int value){ this.minute = value; }
	public void setSecond(int value){ this.second = value; }
	public void setSex(int value){ this.sex = value; }
	public void setAge(int value){ this.age = value; }
	public void setHeight(int value){ this.height = value; }
	public void setWeight(int value){ this.weight = value; }
	public void setStandard(int value){ this.standard = value; }
	public void setSmoke(int value){ this.smoke = value; }
	public void setDrug(int value){ this.drug = value; }
	public void setUserId(String value){ this.userId = value; }
}

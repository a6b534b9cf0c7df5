package app.device.data;

import java.io.Serializable;

/**
 * Integer summary of a session; it implements Serializable directly rather than through
 * BaseRecord, so it carries no flags.
 */
public class MeasureResult implements Serializable {

	private int value1 = 0;
	private int value2 = 0;
	public int getValue2() { return value2; }
	private int value3 = 0;
	public int getValue3() { return value3; }
	private int value4 = 0;
	public int getValue4() { return value4; }
	private int value5 = 0;
	public int getValue5() { return value5; }
	private int value6 = 0;
	public int getValue6() { return value6; }
	private int value7 = 0;
	public int getValue7() { return value7; }
	private int value8 = 0;
	public int getValue8() { return value8; }
	private int value9 = 0;
	public int getValue9() { return value9; }
	private int value10 = 0;
	public int getValue10() { return value10; }
	private int value11 = 0;
	public int getValue11() { return value11; }
	private int value12 = 0;
	public int getValue12() { return value12; }
	private int value13 = 0;
	public int getValue13() { return value13; }
	private int value14 = 0;
	public int getValue14() { return value14; }
	/**
	 * text starts as an empty string rather than null, but setText stores whatever it is given,
	 * null included.
	 */
	private String text = "";
	public String getText() { return text; }

	/**
	 * Setters overwrite without validation, so negative values are stored as passed.
	 */
	public void setValue2(int value){ this.value2 = value; }
	public void setValue3(int value){ this.value3 = value; }
	public void setValue4(int value){ this.value4 = value; }
	public void setValue5(int value){ this.value5 = value; }
	public void setValue6(int value){ this.value6 = value; }
	public void setValue7(int value){ this.value7 = value; }
	public void setValue8(int value){ this.value8 = value; }
	public void setValue9(int value){ this.value9 = value; }
	public void setValue10(int value){ this.value10 = value; }
	public void setValue11(int value){ this.value11 = value; }
	public void setValue12(int value){ this.value12 = value; }
	public void setValue13(int value){ this.value13 = value; }
	public void setValue14(int value){ this.value14 = value; }
	public void setText(String value){ this.text = value; }
}

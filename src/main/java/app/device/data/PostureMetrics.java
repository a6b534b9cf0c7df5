package app.device.data;

/**
 * Eight float values, each 0f until set; extends BaseRecord, so it is Serializable and carries
 * flags.
 */
public class PostureMetrics extends BaseRecord {

	private float value1 = 0f;
	public float getValue1() { return value1; }
	private float value2 = 0f;
	public float getValue2() { return value2; }
	private float value3 = 0f;
	public float getValue3() { return value3; }
	private float value4 = 0f;
	public float getValue4() { return value4; }
	private float value5 = 0f;
	public float getValue5() { return value5; }
	private float value6 = 0f;
	public float getValue6() { return value6; }
	private float value7 = 0f;
	public float getValue7() { return value7; }
	private float value8 = 0f;
	public float getValue8() { return value8; }

	/**
	 * Setters store any float as given, NaN included; no range is checked.
	 */
	public void setValue1(float value){ this.value1 = value; }
	public void setValue2(float value){ this.value2 = value; }
	public void setValue3(float value){ this.value3 = value; }
	public void setValue4(float value){ this.value4 = value; }
	public void setValue5(float value){ this.value5 = value; }
	public void setValue6(float value){ this.value6 = value; }
	public void setValue7(float value){ this.value7 = value; }
	public void setValue8(float value){ this.value8 = value; }
}

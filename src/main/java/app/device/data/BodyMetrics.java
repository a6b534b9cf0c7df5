package app.device.data;

/**
 * Ten float values, each 0f until set, with flags and serialization inherited from BaseRecord.
 */
public class BodyMetrics extends BaseRecord {
	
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
	private float value9 = 0f;
	public float getValue9() { return value9; }
	private float value10 = 0f;
	public float getValue10() { return value10; }
	/**
	 * Setters store the value as given with no range or NaN check, so callers own any validation.
	 */
	public void setValue1(float value){ this.value1 = value; }
	public void setValue2(float value){ this.value2 = value; }
	public void setValue3(float value){ this.value3 = value; }
	public void setValue4(float value){ this.value4 = value; }
	public void setValue5(float value){ this.value5 = value; }
	public void setValue6(float value){ this.value6 = value; }
	public void setValue7(float value){ this.value7 = value; }
	public void setValue8(float value){ this.value8 = value; }
	public void setValue9(float value){ this.value9 = value; }
	public void setValue10(float value){ this.value10 = value; }
}

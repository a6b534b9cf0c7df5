/*
 * Holds ten float results of one measurement, named Mvv, Rr, Tv, Bsa, Mvvt, Avi, Mvv43, Ti, Te and
 * Ttot by their accessors, and is carried by ProfileSession and ParamSessionC. Every value starts
 * at 0f, so a metric that was never set reads back as 0.
 */
package app.device.data;

public class BodyMetrics extends BaseRecord {
	
	/**
	 * Accessors map to numbered fields in declaration order: getBsa and setBsa both use value4,
	 * and getTtot and setTtot use value10, so renumbering a field means changing both accessors.
	 */
	private float value1 = 0f;
	public float getMvv() { return value1; }
	private float value2 = 0f;
	public float getRr() { return value2; }
	private float value3 = 0f;
	public float getTv() { return value3; }
	private float value4 = 0f;
	public float getBsa() { return value4; }
	private float value5 = 0f;
	public float getMvvt() { return value5; }
	private float value6 = 0f;
	public float getAvi() { return value6; }
	private float value7 = 0f;
	public float getMvv43() { return value7; }
	private float value8 = 0f;
	public float getTi() { return value8; }
	private float value9 = 0f;
	public float getTe() { return value9; }
	private float value10 = 0f;
	public float getTtot() { return value10; }
	public void setMvv(float value){ this.value1 = value; }
	public void setRr(float value){ this.value2 = value; }
	public void setTv(float value){ this.value3 = value; }
	public void setBsa(float value){ this.value4 = value; }
	public void setMvvt(float value){ this.value5 = value; }
	public void setAvi(float value){ this.value6 = value; }
	public void setMvv43(float value){ this.value7 = value; }
	public void setTi(float value){ this.value8 = value; }
	public void setTe(float value){ this.value9 = value; }
	public void setTtot(float value){ this.value10 = value; }
}

/*
 * Holds eight float results, named Mv, Rr, Br, Vr, Tv, Ti, Te and Ttot by their accessors, and is
 * carried by MetricSession and ParamSessionB. All start at 0f, so an unset value reads as 0.
 */
package app.device.data;

public class PostureMetrics extends BaseRecord {

	/**
	 * Accessors use numbered fields in declaration order, so getBr and setBr share value3, and
	 * getTtot and setTtot share value8.
	 */
	private float value1 = 0f;
	public float getMv() { return value1; }
	private float value2 = 0f;
	public float getRr() { return value2; }
	private float value3 = 0f;
	public float getBr() { return value3; }
	private float value4 = 0f;
	public float getVr() { return value4; }
	private float value5 = 0f;
	public float getTv() { return value5; }
	private float value6 = 0f;
	public float getTi() { return value6; }
	private float value7 = 0f;
	public float getTe() { return value7; }
	private float value8 = 0f;
	public float getTtot() { return value8; }

	public void setMv(float value){ this.value1 = value; }
	public void setRr(float value){ this.value2 = value; }
	public void setBr(float value){ this.value3 = value; }
	public void setVr(float value){ this.value4 = value; }
	public void setTv(float value){ this.value5 = value; }
	public void setTi(float value){ this.value6 = value; }
	public void setTe(float value){ this.value7 = value; }
	public void setTtot(float value){ this.value8 = value; }
}

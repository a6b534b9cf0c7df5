/*
 * Holds twelve float results, named Vc, Ic, Erv, Irv, Evc, Ivc, Tv, Ve, Rr, Ti, Te and Ttot by
 * their accessors, and is carried by WaveSession and ParamSessionD. Each value is a plain field
 * with no range check that starts at 0f.
 */
package app.device.data;

public class FloatMetrics extends BaseRecord {

	/**
	 * Each getter reads the numbered field matching its position in this list, for example getErv
	 * returns value3 and getTtot returns value12.
	 */
	private float value1 = 0f;
	public float getVc() { return value1; }
	private float value2 = 0f;
	public float getIc() { return value2; }
	private float value3 = 0f;
	public float getErv() { return value3; }
	private float value4 = 0f;
	public float getIrv() { return value4; }
	private float value5 = 0f;
	public float getEvc() { return value5; }
	private float value6 = 0f;
	public float getIvc() { return value6; }
	private float value7 = 0f;
	public float getTv() { return value7; }
	private float value8 = 0f;
	public float getVe() { return value8; }
	private float value9 = 0f;
	public float getRr() { return value9; }
	private float value10 = 0f;
	public float getTi() { return value10; }
	private float value11 = 0f;
	public float getTe() { return value11; }
	private float value12 = 0f;
	public float getTtot() { return value12; }

	/**
	 * Setters follow the same order as the getters above, so setVe writes value8, the field getVe
	 * reads; only the index ties a name to its field.
	 */
	public void setVc(float value){ this.value1 = value; }
	public void setIc(float value){ this.value2 = value; }
	public void setErv(float value){ this.value3 = value; }
	public void setIrv(float value){ this.value4 = value; }
	public void setEvc(float value){ this.value5 = value; }
	public void setIvc(float value){ this.value6 = value; }
	public void setTv(float value){ this.value7 = value; }
	public void setVe(float value){ this.value8 = value; }
	public void setRr(float value){ this.value9 = value; }
	public void setTi(float value){ this.value10 = value; }
	public void setTe(float value){ this.value11 = value; }
	public void setTtot(float value){ this.value12 = value; }
}

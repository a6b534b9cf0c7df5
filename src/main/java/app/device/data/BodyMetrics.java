package app.device.data;

/**
 * Ten float values, each 0f until set, with flags and serialization inherited from BaseRecord.
 */
public class BodyMetrics extends BaseRecord {
	
	private float mvv = 0f;
	public float getMvv() { return mvv; }
	private float rr = 0f;
	public float getRr() { return rr; }
	private float tv = 0f;
	public float getTv() { return tv; }
	private float bsa = 0f;
	public float getBsa() { return bsa; }
	private float mvvt = 0f;
	public float getMvvt() { return mvvt; }
	private float avi = 0f;
	public float getAvi() { return avi; }
	private float mvv43 = 0f;
	public float getMvv43() { return mvv43; }
	private float ti = 0f;
	public float getTi() { return ti; }
	private float te = 0f;
	public float getTe() { return te; }
	private float ttot = 0f;
	public float getTtot() { return ttot; }
	/**
	 * Setters store the value as given with no range or NaN check, so callers own any validation.
	 */
	public void setMvv(float value){ this.mvv = value; }
	public void setRr(float value){ this.rr = value; }
	public void setTv(float value){ this.tv = value; }
	public void setBsa(float value){ this.bsa = value; }
	public void setMvvt(float value){ this.mvvt = value; }
	public void setAvi(float value){ this.avi = value; }
	public void setMvv43(float value){ this.mvv43 = value; }
	public void setTi(float value){ this.ti = value; }
	public void setTe(float value){ this.te = value; }
	public void setTtot(float value){ this.ttot = value; }
}

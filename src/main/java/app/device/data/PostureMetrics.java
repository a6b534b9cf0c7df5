package app.device.data;

/**
 * Eight float values, each 0f until set; extends BaseRecord, so it is Serializable and carries
 * flags.
 */
public class PostureMetrics extends BaseRecord {

	private float mv = 0f;
	public float getMv() { return mv; }
	private float rr = 0f;
	public float getRr() { return rr; }
	private float br = 0f;
	public float getBr() { return br; }
	private float vr = 0f;
	public float getVr() { return vr; }
	private float tv = 0f;
	public float getTv() { return tv; }
	private float ti = 0f;
	public float getTi() { return ti; }
	private float te = 0f;
	public float getTe() { return te; }
	private float ttot = 0f;
	public float getTtot() { return ttot; }

	/**
	 * Setters store any float as given, NaN included; no range is checked.
	 */
	public void setMv(float value){ this.mv = value; }
	public void setRr(float value){ this.rr = value; }
	public void setBr(float value){ this.br = value; }
	public void setVr(float value){ this.vr = value; }
	public void setTv(float value){ this.tv = value; }
	public void setTi(float value){ this.ti = value; }
	public void setTe(float value){ this.te = value; }
	public void setTtot(float value){ this.ttot = value; }
}

package app.device.data;

/**
 * Twelve float values, each 0f until set; flags and serialization come from BaseRecord.
 */
public class FloatMetrics extends BaseRecord {

	private float vc = 0f;
	public float getVc() { return vc; }
	private float ic = 0f;
	public float getIc() { return ic; }
	private float erv = 0f;
	public float getErv() { return erv; }
	private float irv = 0f;
	public float getIrv() { return irv; }
	private float evc = 0f;
	public float getEvc() { return evc; }
	private float ivc = 0f;
	public float getIvc() { return ivc; }
	private float tv = 0f;
	public float getTv() { return tv; }
	private float ve = 0f;
	public float getVe() { return ve; }
	private float rr = 0f;
	public float getRr() { return rr; }
	private float ti = 0f;
	public float getTi() { return ti; }
	private float te = 0f;
	public float getTe() { return te; }
	private float ttot = 0f;
	public float getTtot() { return ttot; }

	/**
	 * Setters store values unchecked, so NaN and infinities pass straight through and any code
	 * computing on these fields has to cope with them.
	 */
	public void setVc(float value){ this.vc = value; }
	public void setIc(float value){ this.ic = value; }
	public void setErv(float value){ this.erv = value; }
	public void setIrv(float value){ this.irv = value; }
	public void setEvc(float value){ this.evc = value; }
	public void setIvc(float value){ this.ivc = value; }
	public void setTv(float value){ this.tv = value; }
	public void setVe(float value){ this.ve = value; }
	public void setRr(float value){ this.rr = value; }
	public void setTi(float value){ this.ti = value; }
	public void setTe(float value){ this.te = value; }
	public void setTtot(float value){ this.ttot = value; }
}

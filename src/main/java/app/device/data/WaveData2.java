/*
 * A plain holder for one measurement's values. Each private float has its getter right below it
 * and its setter further down. Nothing in this class reads, checks or derives the values.
 */
package app.device.data;

/**
 * The 51 float values of one FVC measurement, each 0f until set, in the order the frame carries
 * them (FrameDecoder.parseWaveData); flags and serialization come from BaseRecord.
 */
public class WaveData2 extends BaseRecord {

	/**
	 * Every field starts at 0f, so a reader cannot tell a value set to zero from one that was
	 * never set.
	 */
	private float fvc = 0f;
	public float getFvc() { return fvc; }
	/**
	 * The fev fields run by name from 05 to 095 in steps of 05, then from 1 to 6. Their setters
	 * below keep the same order.
	 */
	private float fev05 = 0f;
	public float getFev05() { return fev05; }
	private float fev055 = 0f;
	public float getFev055() { return fev055; }
	private float fev06 = 0f;
	public float getFev06() { return fev06; }
	private float fev065 = 0f;
	public float getFev065() { return fev065; }
	private float fev07 = 0f;
	public float getFev07() { return fev07; }
	private float fev075 = 0f;
	public float getFev075() { return fev075; }
	private float fev08 = 0f;
	public float getFev08() { return fev08; }
	private float fev085 = 0f;
	public float getFev085() { return fev085; }
	private float fev09 = 0f;
	public float getFev09() { return fev09; }
	private float fev095 = 0f;
	public float getFev095() { return fev095; }
	private float fev1 = 0f;
	public float getFev1() { return fev1; }
	private float fev2 = 0f;
	public float getFev2() { return fev2; }
	private float fev3 = 0f;
	public float getFev3() { return fev3; }
	private float fev4 = 0f;
	public float getFev4() { return fev4; }
	private float fev5 = 0f;
	public float getFev5() { return fev5; }
	private float fev6 = 0f;
	public float getFev6() { return fev6; }
	/**
	 * The fields from mef on keep the same one-getter-per-field pattern. None of these getters
	 * computes anything; each returns only what its setter stored.
	 */
	private float mef = 0f;
	public float getMef() { return mef; }
	private float pef = 0f;
	public float getPef() { return pef; }
	private float pefTime = 0f;
	public float getPefTime() { return pefTime; }
	private float met2575 = 0f;
	public float getMet2575() { return met2575; }
	private float fet = 0f;
	public float getFet() { return fet; }
	private float fef02to12 = 0f;
	public float getFef02to12() { return fef02to12; }
	private float fef10 = 0f;
	public float getFef10() { return fef10; }
	private float fef25 = 0f;
	public float getFef25() { return fef25; }
	private float fef50 = 0f;
	public float getFef50() { return fef50; }
	private float fef75 = 0f;
	public float getFef75() { return fef75; }
	private float fef85 = 0f;
	public float getFef85() { return fef85; }
	private float fef90 = 0f;
	public float getFef90() { return fef90; }
	private float fef2575 = 0f;
	public float getFef2575() { return fef2575; }
	private float fef7585 = 0f;
	public float getFef7585() { return fef7585; }
	/**
	 * The fiv, pif, mif and fif fields follow the same rule: 0f until their setter runs, and then
	 * exactly the stored float.
	 */
	private float fivc = 0f;
	public float getFivc() { return fivc; }
	private float fiv05 = 0f;
	public float getFiv05() { return fiv05; }
	private float fiv1 = 0f;
	public float getFiv1() { return fiv1; }
	private float fiv3 = 0f;
	public float getFiv3() { return fiv3; }
	private float fiv6 = 0f;
	public float getFiv6() { return fiv6; }
	private float pif = 0f;
	public float getPif() { return pif; }
	private float mif = 0f;
	public float getMif() { return mif; }
	private float fif25 = 0f;
	public float getFif25() { return fif25; }
	private float fif50 = 0f;
	public float getFif50() { return fif50; }
	private float fif75 = 0f;
	public float getFif75() { return fif75; }
	private float fif2550 = 0f;
	public float getFif2550() { return fif2550; }
	private float fif2575 = 0f;
	public float getFif2575() { return fif2575; }
	private float ela = 0f;
	public float getEla() { return ela; }
	private float evolVext = 0f;
	public float getEvolVext() { return evolVext; }
	private float oi = 0f;
	public float getOi() { return oi; }
	private float ati = 0f;
	public float getAti() { return ati; }
	private float cvi = 0f;
	public float getCvi() { return cvi; }
	/**
	 * getMvvCal returns whatever setMvvCal stored. Nothing here calculates it from the other
	 * fields.
	 */
	private float mvvCal = 0f;
	public float getMvvCal() { return mvvCal; }
	private float mtc7550 = 0f;
	public float getMtc7550() { return mtc7550; }
	private float mtc5025 = 0f;
	public float getMtc5025() { return mtc5025; }

	/**
	 * Setters store the value as given, with no range check. Negative, NaN or infinite floats are
	 * kept, and a second call overwrites the first with no trace.
	 */
	public void setFvc(float value){ this.fvc = value; }
	public void setFev05(float value){ this.fev05 = value; }
	public void setFev055(float value){ this.fev055 = value; }
	public void setFev06(float value){ this.fev06 = value; }
	public void setFev065(float value){ this.fev065 = value; }
	public void setFev07(float value){ this.fev07 = value; }
	public void setFev075(float value){ this.fev075 = value; }
	public void setFev08(float value){ this.fev08 = value; }
	public void setFev085(float value){ this.fev085 = value; }
	public void setFev09(float value){ this.fev09 = value; }
	public void setFev095(float value){ this.fev095 = value; }
	public void setFev1(float value){ this.fev1 = value; }
	public void setFev2(float value){ this.fev2 = value; }
	public void setFev3(float value){ this.fev3 = value; }
	public void setFev4(float value){ this.fev4 = value; }
	public void setFev5(float value){ this.fev5 = value; }
	public void setFev6(float value){ this.fev6 = value; }
	public void setMef(float value){ this.mef = value; }
	public void setPef(float value){ this.pef = value; }
	public void setPefTime(float value){ this.pefTime = value; }
	public void setMet2575(float value){ this.met2575 = value; }
	public void setFet(float value){ this.fet = value; }
	public void setFef02to12(float value){ this.fef02to12 = value; }
	public void setFef10(float value){ this.fef10 = value; }
	public void setFef25(float value){ this.fef25 = value; }
	public void setFef50(float value){ this.fef50 = value; }
	public void setFef75(float value){ this.fef75 = value; }
	public void setFef85(float value){ this.fef85 = value; }
	public void setFef90(float value){ this.fef90 = value; }
	public void setFef2575(float value){ this.fef2575 = value; }
	public void setFef7585(float value){ this.fef7585 = value; }
	public void setFivc(float value){ this.fivc = value; }
	public void setFiv05(float value){ this.fiv05 = value; }
	public void setFiv1(float value){ this.fiv1 = value; }
	public void setFiv3(float value){ this.fiv3 = value; }
	public void setFiv6(float value){ this.fiv6 = value; }
	public void setPif(float value){ this.pif = value; }
	public void setMif(float value){ this.mif = value; }
	public void setFif25(float value){ this.fif25 = value; }
	public void setFif50(float value){ this.fif50 = value; }
	public void setFif75(float value){ this.fif75 = value; }
	public void setFif2550(float value){ this.fif2550 = value; }
	public void setFif2575(float value){ this.fif2575 = value; }
	public void setEla(float value){ this.ela = value; }
	public void setEvolVext(float value){ this.evolVext = value; }
	public void setOi(float value){ this.oi = value; }
	public void setAti(float value){ this.ati = value; }
	public void setCvi(float value){ this.cvi = value; }
	public void setMvvCal(float value){ this.mvvCal = value; }
	public void setMtc7550(float value){ this.mtc7550 = value; }
	public void setMtc5025(float value){ this.mtc5025 = value; }
}

/*
 * Realtime parameter record carrying one FloatMetrics wave, null until set.
 */
package app.device.data;

public class ParamSessionD extends ParamRecord {

	private FloatMetrics wave = null;
	public FloatMetrics getWave() { return wave; }
	public void setWave(FloatMetrics wave){ this.wave = wave; }
}

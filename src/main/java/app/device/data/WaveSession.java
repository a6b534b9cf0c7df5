/*
 * Session record that adds one FloatMetrics wave, null until set.
 */
package app.device.data;

public class WaveSession extends SessionRecord {

	private FloatMetrics wave = null;
	public FloatMetrics getWave() { return wave; } 
	public void setWave(FloatMetrics wave){ this.wave = wave; }
}

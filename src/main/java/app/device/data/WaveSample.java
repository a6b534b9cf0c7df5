/*
 * One serializable waveform point with speed, capacity and time floats; MeasureCallback passes
 * these singly in onRealtimeWave and as a list in onOneHistoryResult.
 */
package app.device.data;

import java.io.Serializable;

public class WaveSample implements Serializable {

	/**
	 * Fields x, y and z back speed, capacity and time in that order, and they default to 0f
	 * because they have no initializers.
	 */
	private float x;
	public float getSpeed() { return x; }
	private float y;
	public float getCapacity() { return y; }
	private float z;
	public float getTime() { return z; }
	public void setSpeed(float x){ this.x = x; }
	public void setCapacity(float y){ this.y = y; }
	public void setTime(float z){ this.z = z; }
}

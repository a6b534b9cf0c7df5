package app.device.data;

import java.io.Serializable;

/**
 * One waveform point of speed, capacity and time; each value defaults to 0f until set.
 */
public class WaveSample implements Serializable {

	private float speed;
	public float getSpeed() { return speed; }
	private float capacity;
	public float getCapacity() { return capacity; }
	private float time;
	public float getTime() { return time; }
	public void setSpeed(float speed){ this.speed = speed; }
	public void setCapacity(float capacity){ this.capacity = capacity; }
	public void setTime(float time){ this.time = time; }
}

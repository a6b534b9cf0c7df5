package app.device.data;

import java.io.Serializable;

/**
 * One x, y, z waveform point; each coordinate defaults to 0f until set.
 */
public class WaveSample implements Serializable {

	private float x;
	public float getX() { return x; }
	private float y;
	public float getY() { return y; }
	private float z;
	public float getZ() { return z; }
	public void setX(float x){ this.x = x; }
	public void setY(float y){ this.y = y; }
	public void setZ(float z){ this.z = z; }
}

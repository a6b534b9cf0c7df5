/*
 * Carries one recorded curve as three parallel arrays, so times[i], speeds[i] and volumes[i]
 * describe the same point. The setters store the arrays they are given as they are, without
 * copying them or checking their lengths against waveCount.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

/**
 * 波形数据Bean: waveCount points, one time (s), speed (L/s) and volume (L) per index
 */
public class WaveData implements Serializable{
	private int waveCount;
	private float[] times;
	private float[] speeds;
	private float[] volumes;

	public int getWaveCount() {
		return waveCount;
	}
	public void setWaveCount(int waveCount) {
		this.waveCount = waveCount;
	}
	public float[] getTimes() {
		return times;
	}
	public void setTimes(float[] times) {
		this.times = times;
	}
	public float[] getSpeeds() {
		return speeds;
	}
	public void setSpeeds(float[] speeds) {
		this.speeds = speeds;
	}
	public float[] getVolumes() {
		return volumes;
	}
	public void setVolumes(float[] volumes) {
		this.volumes = volumes;
	}
}

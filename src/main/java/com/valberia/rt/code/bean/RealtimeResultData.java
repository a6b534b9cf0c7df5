/*
 * Serializable holder for one realtime result sample: a mode, a group number and averaged or
 * cumulative values kept as strings. dataMode defaults to 2, against 1 in RealtimeWaveData, and
 * the string fields stay null until set.
 */
package com.valberia.rt.code.bean;

import java.io.Serializable;

public class RealtimeResultData implements Serializable {
	// 数据模式，默认为2
	public int dataMode = 2;
	// 模式数据编号，表示第几组数据
	public int trainModeNumber = 0;
	// 容量
	public String capacity = null;
	// 均流量
	public String aveFlow = null;
	// 均功率
	public String avePower = null;
	// 累计能量
	public String cumulativeEnergy = null;
	// 均压力
	public String avePressure = null;

	/**
	 * Getters return the public fields directly, so an unset value comes back as null.
	 */
	public String getAveFlow() {
		return aveFlow;
	}

	public String getAvePower() {
		return avePower;
	}

	public String getAvePressure() {
		return avePressure;
	}

	public String getCapacity() {
		return capacity;
	}

	public String getCumulativeEnergy() {
		return cumulativeEnergy;
	}

	public int getDataMode() {
		return dataMode;
	}

	public int getTrainModeNumber() {
		return trainModeNumber;
	}

	public void setAveFlow(String aveFlow) {
		this.aveFlow = aveFlow;
	}

	public void setAvePower(String avePower) {
		this.avePower = avePower;
	}

	public void setAvePressure(String avePressure) {
		this.avePressure = avePressure;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public void setCumulativeEnergy(String cumulativeEnergy) {
		this.cumulativeEnergy = cumulativeEnergy;
	}

	public void setDataMode(int dataMode) {
		this.dataMode = dataMode;
	}

	public void setTrainModeNumber(int trainModeNumber) {
		this.trainModeNumber = trainModeNumber;
	}
}

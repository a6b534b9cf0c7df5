/*
 * Serializable training settings that ValberiaRTSdk.setTrainParams passes to the device. Targets
 * are ints here, while result classes keep them as strings; trainMode defaults to 2 and the others
 * to 0.
 */
package com.valberia.rt.code.bean;

import java.io.Serializable;

public class TrainParams implements Serializable {
	public int trainMode = 2, targetCapacity = 0, targetFlow = 0,targetNumber = 0;

	public int getTargetCapacity() {
		return targetCapacity;
	}

	public int getTargetFlow() {
		return targetFlow;
	}

	public int getTargetNumber() {
		return targetNumber;
	}

	public int getTrainMode() {
		return trainMode;
	}

	public void setTargetCapacity(int targetCapacity) {
		this.targetCapacity = targetCapacity;
	}

	public void setTargetFlow(int targetFlow) {
		this.targetFlow = targetFlow;
	}

	public void setTargetNumber(int targetNumber) {
		this.targetNumber = targetNumber;
	}

	public void setTrainMode(int trainMode) {
		this.trainMode = trainMode;
	}


}
